// Stand-in for play-services-appindexing's Action (not served), not that library: a user action on a
// Thing (type and status are schema.org URLs), which AppIndex records.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String type;
    final Thing object;
    final String actionStatus;

    Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    /**
     * In this stub objectId is ignored and the Thing gets only a name and url, while the library
     * keeps the app URI on the action's object as well.
     */
    public static Action newAction(String actionType, String objectName, Uri objectUrl, Uri objectId) {
        return new Builder(actionType).setObject(new Thing.Builder().setName(objectName).setUrl(objectUrl).build()).build();
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String actionStatus = STATUS_TYPE_COMPLETED;

        public Builder(String actionType) {
            this.type = actionType;
        }

        public Builder setObject(Thing thing) {
            this.object = thing;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
