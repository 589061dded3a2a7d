/*
 * Holds one page of search results as parsed by Gson. Each field is bound to the JSON key named in
 * its @SerializedName, and @Expose marks it for a Gson instance set to handle only exposed fields.
 * The paging figures (page, nbPages, hitsPerPage, nbHits) arrive together with the hit list and
 * the raw facets object. Getters and setters only read and write these fields, with no checks or
 * derived values.
 */
package com.evrorex.biblimags.search.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MagResponse implements Serializable {

    @SerializedName("exhaustiveFacetsCount")
    @Expose
    private boolean exhaustiveFacetsCount;
    @SerializedName("exhaustiveNbHits")
    @Expose
    private boolean exhaustiveNbHits;
    @SerializedName("facets")
    @Expose
    private JsonObject facets;
    @SerializedName("hitsPerPage")
    @Expose
    private int hitsPerPage;
    @SerializedName("nbHits")
    @Expose
    private int nbHits;
    @SerializedName("nbPages")
    @Expose
    private int nbPages;
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("params")
    @Expose
    private String params;
    @SerializedName("processingTimeMS")
    @Expose
    private int processingTimeMS;
    @SerializedName("query")
    @Expose
    private String query;
    @SerializedName("hits")
    @Expose
    private List<MagHit> hits = null;

    public JsonObject getFacets() {
        return facets;
    }

    public List<MagHit> getHits() {
        return hits;
    }

    public int getHitsPerPage() {
        return hitsPerPage;
    }

    public int getNbHits() {
        return nbHits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }

    public String getParams() {
        return params;
    }

    public int getProcessingTimeMS() {
        return processingTimeMS;
    }

    public String getQuery() {
        return query;
    }

    public boolean isExhaustiveFacetsCount() {
        return exhaustiveFacetsCount;
    }

    public boolean isExhaustiveNbHits() {
        return exhaustiveNbHits;
    }

    public void setExhaustiveFacetsCount(boolean exhaustiveFacetsCount) {
        this.exhaustiveFacetsCount = exhaustiveFacetsCount;
    }

    public void setExhaustiveNbHits(boolean exhaustiveNbHits) {
        this.exhaustiveNbHits = exhaustiveNbHits;
    }

    public void setFacets(JsonObject facets) {
        this.facets = facets;
    }

    public void setHits(List<MagHit> hits) {
        this.hits = hits;
    }

    public void setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    public void setNbHits(int nbHits) {
        this.nbHits = nbHits;
    }

    public void setNbPages(int nbPages) {
        this.nbPages = nbPages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setProcessingTimeMS(int processingTimeMS) {
        this.processingTimeMS = processingTimeMS;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
