/*
 * Mutable record of one page's name, label, size and index, plus its visible and loaded flags,
 * read and written through plain accessors.
 */
package com.evrorex.biblimags.pdf;

public class PageInfo {
    private String name;
    private String label;
    private int width;
    private int height;
    private boolean visible;
    /**
     * Both flags stay false until set.
     */
    private boolean loaded;
    private int index;

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public int getWidth() {
        return this.width;
    }

    public int getIndex() {
        return this.index;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSelected(boolean select) {
    }
}
