/*
 * Each method, the three RecyclerView overrides included, throws a NullPointerException as soon as
 * it is called, because throw null raises that exception. The adapter therefore supplies no items
 * or views to any list that queries it.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderAdapter extends RecyclerView.Adapter {


    public void attachContext(Context context) {
        throw null;
    }

    public void reloadData() {
        throw null;
    }

    @Override
    public int getItemCount() {
        throw null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw null;
    }
}
