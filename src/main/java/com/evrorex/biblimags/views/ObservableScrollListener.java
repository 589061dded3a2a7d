/*
 * Callback that receives an ObservableScrollView with its l, t, oldl and oldt values.
 */
package com.evrorex.biblimags.views;

public interface ObservableScrollListener {

	public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
}
