package com.evrorex.biblimags.views;

public interface ViewCallback {
    public void onShow();
    public void onHide();
    public void onAttach2(androidx.core.app.b_2 activity);
    public void onRefresh();
    public void onDetach2();
}
