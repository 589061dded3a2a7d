/*
 * Holds a list of Source entries. Each entry describes a source with a saved flag and a user id as
 * ints; language, id, name and thumbnail as strings; and a map for any other named properties. The
 * list starts empty rather than null, but setSource can replace it with any list, null included.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceByLangModel {

    private List<Source> Source = new ArrayList<Source>();

    public List<Source> getSource() {
        return Source;
    }

    public void setSource(List<Source> Source) {
        this.Source = Source;
    }

    /**
     * Source is an inner, non-static class, so each instance is tied to an enclosing
     * SourceByLangModel and is built as model.new Source().
     */
    public class Source {

        /**
         * isSaved and uid are ints, so they read as 0 when never set.
         */
        private int isSaved;
        private String language;
        private String srcid;
        private String srcname;
        private String thumb;
        private int uid;
        /**
         * Collects extra named values. setAdditionalProperty puts into this map, so a repeated
         * name replaces the earlier value. getAdditionalProperties returns the live map itself,
         * not a copy.
         */
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        public int getIsSaved() {
            return isSaved;
        }

        public void setIsSaved(int isSaved) {
            this.isSaved = isSaved;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getSrcid() {
            return srcid;
        }

        public void setSrcid(String srcid) {
            this.srcid = srcid;
        }

        public String getSrcname() {
            return srcname;
        }

        public void setSrcname(String srcname) {
            this.srcname = srcname;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

    }

}
