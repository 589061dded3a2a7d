/*
 * Carries a screenshot Uri, an int shareBy value and a shareUrl string through plain accessors.
 */
package com.evrorex.biblimags.models;

import android.net.Uri;

public class IssueSharingProperty {
    private Uri screenShotUri;
    /**
     * Defaults to 0 until setShareBy runs; this class attaches no meaning to the value.
     */
    private int shareBy;
    private String shareUrl;

    public Uri getScreenShotUri() {
        return screenShotUri;
    }

    public void setScreenShotUri(Uri screenShotUri) {
        this.screenShotUri = screenShotUri;
    }

    public int getShareBy() {
        return shareBy;
    }

    public void setShareBy(int shareBy) {
        this.shareBy = shareBy;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
