package com.evrorex.biblimags.models;

public class IssuesNew {
    private String editionDescription;
    private String editionId;
    private String editionImage;
    private String editionName;
    private String editionPrice;
    private String editionPriceIdentifier;
    private String editionPriceIdentifierNewsstand;
    private String editionPublished;
    private String formatType;
    private String numberPages;

    public String getEditionDescription() {
        return editionDescription;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public String getEditionPriceIdentifierNewsstand() {
        return editionPriceIdentifierNewsstand;
    }

    public String getEditionPublished() {
        return editionPublished;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getNumberPages() {
        return numberPages;
    }
}
