/*
 * Shows four navigation rows that all carry the same fixed place and address text. Each row is
 * inflated from the navigationadapter layout, its two TextViews are looked up once in the view
 * holder, and they are filled on every bind.
 */
package com.evrorex.biblimags.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> {

    @Override
    public void onBindViewHolder(NavigationViewHolder holder, int position) {
        holder.placeView.setText("Chennai International airport");
        holder.addressView.setText("menambakkam");

    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigationadapter, parent, false);
        NavigationViewHolder nav_view = new NavigationViewHolder(v);
        return nav_view;
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    /**
     * This is an inner (non-static) class, so each holder keeps a reference to its adapter.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder {
        TextView placeView;
        TextView addressView;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            placeView = (TextView) itemView.findViewById(R.id.place);
            addressView = (TextView) itemView.findViewById(R.id.address);
        }
    }
}
