/*
 * A platform android.app fragment whose onCreateView only calls the default implementation, which
 * returns null, so the fragment has no view of its own.
 */
package com.evrorex.biblimags.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NewsBannerFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
