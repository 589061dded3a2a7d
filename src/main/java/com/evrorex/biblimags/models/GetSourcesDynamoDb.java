/*
 * Mutable record of four strings for one source entry: language, source, source_name and uid.
 */
package com.evrorex.biblimags.models;

public class GetSourcesDynamoDb {
    private String language;
    private String source;
    private String source_name;
    private String uid;

    public String getLanguage() {
        return language;
    }

    /**
     * The accessor pair is named source_id but stores the field named source, so anything that
     * maps by field name sees "source", while code using the accessors sees source_id.
     */
    public String getSource_id() {
        return source;
    }

    public String getSource_name() {
        return source_name;
    }

    public String getUid() {
        return uid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSource_id(String source_id) {
        this.source = source_id;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
