// Stand-in for play-services-appindexing's Thing (not served), not that library: the schema.org item
// an app-indexing action is about.
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Holds a name, description and URL, which the chained Builder collects and build copies into a
 * new Thing; any field left unset stays null.
 */
public class Thing {
    final String name;
    final String description;
    final Uri url;

    Thing(String name, String description, Uri url) {
        this.name = name;
        this.description = description;
        this.url = url;
    }

    public static class Builder {
        private String name;
        private String description;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, description, url);
        }
    }
}
