/*
 * Lists the selected collections, each row showing its name with the first letter capitalized.
 * Taps on removable rows are reported to an OnCollectionSelectedListener. A collection flagged as
 * first shows no close icon and its taps are ignored. Any other row reports its collection
 * together with the adapter position it has at tap time.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.CollectionsData;

import java.util.List;

public class SelectedCollectionsAdapter extends RecyclerView.Adapter<SelectedCollectionsAdapter.SelectedCollectionViewHolder> {

    private OnCollectionSelectedListener listener;
    private List<CollectionsData> collections;

    /**
     * The list is kept by reference, so callers that change it must notify the adapter themselves.
     */
    public SelectedCollectionsAdapter(List<CollectionsData> collections, Context context, OnCollectionSelectedListener listener) {
        this.collections = collections;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectedCollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collections_selected_list, parent, false);
        return new SelectedCollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedCollectionViewHolder holder, final int position) {

        // Captured for the click handler, which reports this bound collection but reads the
        // position fresh when tapped.
        final CollectionsData collection = collections.get(position);
        // Rows are recycled, so the close icon is set back to visible for every row but the first.
        if (collection.isFirst()) {
            holder.closeButton.setVisibility(View.GONE);
        } else {
            holder.closeButton.setVisibility(View.VISIBLE);
        }

        // Upper-cases only the first character, e.g. "travel" becomes "Travel"; an empty name
        // stays empty.
        String name = collection.getName().isEmpty() ? "" : collection.getName().substring(0, 1).toUpperCase() + collection.getName().substring(1);
        // The name is parsed as HTML, so entities and tags in it are rendered rather than shown
        // literally. getName() must not return null.
        holder.nameText.setText(Html.fromHtml(name));

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when there is no listener or when the collection is the first
                // one.
                if (listener != null && !collection.isFirst()) {
                    // Passes the holder's current position; a row awaiting re-layout has none and
                    // is ignored.
                    final int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onCollectionSelected(collection, currentPosition);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return collections.size();
    }

    public class SelectedCollectionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private LinearLayout layout;
        private ImageView closeButton;

        public SelectedCollectionViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_colllection_name);
            layout = view.findViewById(R.id.layout_selected_collections);
            closeButton = view.findViewById(R.id.img_close);
        }
    }

    /**
     * Receives the tapped collection and its adapter position; it is never called for the first
     * collection.
     */
    public interface OnCollectionSelectedListener {
        void onCollectionSelected(CollectionsData collection, int position);
    }
}
