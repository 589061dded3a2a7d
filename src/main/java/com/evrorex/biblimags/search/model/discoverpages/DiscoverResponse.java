/*
 * The top-level reply that Gson parses for this package's models: a list of Hit objects plus
 * paging values (page, nbPages) and totals (total, took). The accessors only read and write
 * fields.
 */
package com.evrorex.biblimags.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoverResponse {
    @SerializedName("hits")
    @Expose
    private List<Hit> hits = null;
    @SerializedName("nbPages")
    @Expose
    private int nbPages;
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("query")
    @Expose
    private String query;
    @SerializedName("took")
    @Expose
    private int took;
    @SerializedName("total")
    @Expose
    private int total;

    public List<Hit> getHits() {
        return hits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }

    public String getQuery() {
        return query;
    }

    public int getTook() {
        return took;
    }

    public int getTotal() {
        return total;
    }

    public void setHits(List<Hit> hits) {
        this.hits = hits;
    }

    public void setNbPages(int nbPages) {
        this.nbPages = nbPages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setTook(int took) {
        this.took = took;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
