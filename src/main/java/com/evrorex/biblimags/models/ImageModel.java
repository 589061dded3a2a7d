/*
 * Describes an image by src, text, owidth, oheight and an inline flag. An object can be built
 * empty and filled through setters, or filled all at once through the five-argument constructor.
 */
package com.evrorex.biblimags.models;

public class ImageModel {
    private float oheight;
    private float owidth;
    private String text;
    private String src;
    private boolean inline;

    public float getOheight() {
        return oheight;
    }

    public void setOheight(float oheight) {
        this.oheight = oheight;
    }

    public float getOwidth() {
        return owidth;
    }

    public void setOwidth(float owidth) {
        this.owidth = owidth;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Leaves owidth and oheight at 0f, inline false, and both strings null.
     */
    public ImageModel() {
    }

    /**
     * owidth comes before oheight, so (src, text, 300f, 200f, false) stores owidth 300 and oheight
     * 200. Swapping the arguments silently stores the two values transposed.
     */
    public ImageModel(String src, String text, float owidth, float oheight, boolean inline) {
        this.src = src;
        this.text = text;
        this.owidth = owidth;
        this.oheight = oheight;
        this.inline = inline;
    }
}
