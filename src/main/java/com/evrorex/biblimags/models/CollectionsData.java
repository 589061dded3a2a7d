/*
 * Mutable collection entry with code, name, belongsTo and a first-item flag.
 */
package com.evrorex.biblimags.models;

public class CollectionsData {
    private String belongsTo;
    private String code;
    private String name;
    private boolean isFirst;
    private boolean first;

    public String getBelongsTo() {
        return belongsTo;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isFirst() {
        return first;
    }

    /**
     * Writes the same value to isFirst and first; isFirst() reads first, so the two agree whenever
     * this setter wrote them.
     */
    public void setisFirst(boolean isFirst) {
        this.isFirst = isFirst;
        this.first = isFirst;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
