/*
 * Bundles one detailed article with its related magazines so that both travel as a single
 * Serializable object. Java serialization succeeds only when the stored DetailArticleModel, the
 * list implementation and every RelatedMagazine in it are serializable too; otherwise it throws
 * NotSerializableException.
 */
package com.evrorex.biblimags.models;

import java.io.Serializable;
import java.util.List;

public class NewsDetails implements Serializable {
    private DetailArticleModel detailArticleModel;
    private List<RelatedMagazine> relatedMagazineList;


    public DetailArticleModel getDetailArticleModel() {
        return detailArticleModel;
    }

    public void setDetailArticleModel(DetailArticleModel detailArticleModel) {
        this.detailArticleModel = detailArticleModel;
    }

    public List<RelatedMagazine> getRelatedMagazineList() {
        return relatedMagazineList;
    }

    public void setRelatedMagazineList(List<RelatedMagazine> relatedMagazineList) {
        this.relatedMagazineList = relatedMagazineList;
    }
}
