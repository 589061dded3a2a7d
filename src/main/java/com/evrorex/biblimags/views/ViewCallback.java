/*
 * Callbacks for show, hide, onAttach2 with ActivityOptionsCompat, refresh, onDetach2 and menu
 * clicks.
 */
package com.evrorex.biblimags.views;

public interface ViewCallback {
    public void onShow();
    public void onHide();
    public void onAttach2(androidx.core.app.ActivityOptionsCompat activity);
    public void onRefresh();
    public void onDetach2();
    public void onMenuClicked();
}
