/*
 * Shows a list of collections as rows, each with a capitalised name on a background colour chosen
 * from the collection's belongsTo value. The RecyclerView calls onCreateViewHolder to inflate a
 * row, and CollectionViewHolder caches that row's name view and container. onBindViewHolder then
 * fills the row from the list entry at its position. A tap on the container is passed to the
 * CollectionClickListener with the entry and its position. The adapter keeps a reference to the
 * caller's list rather than a copy, so later changes to that list appear after a notify call.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.CollectionsData;

import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.CollectionViewHolder> {

    private List<CollectionsData> collections;
    private Context context;
    /**
     * May be null; taps on a row then do nothing.
     */
    private CollectionClickListener listener;

    public CollectionsAdapter(List<CollectionsData> collections,Context context,CollectionClickListener listener) {
        this.collections = collections;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's size attributes resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collections_list,
                viewGroup, false);
        return new CollectionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder viewHolder, final int i) {
        final CollectionsData collection = collections.get(i);
        // Null or empty belongsTo gives green; "cat" gives blue and "lang" gives orange, ignoring
        // case. Any other value sets no background here, so the row keeps the one it already had.
        if(collection.getBelongsTo() != null && !collection.getBelongsTo().equalsIgnoreCase("")) {
            if (collection.getBelongsTo() != null && collection.getBelongsTo().equalsIgnoreCase("cat")) {
                // setBackground exists only from API 16, so older devices set the same drawable
                // through setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    viewHolder.container.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_blue));
                } else {
                    viewHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue));
                }
            } else if (collection.getBelongsTo() != null && collection.getBelongsTo().equalsIgnoreCase("lang")) {
                if (Build.VERSION.SDK_INT < 16) {
                    viewHolder.container.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_orange));
                } else {
                    viewHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.background_orange));
                }
            }
        }else {
            // Same API 16 split as above, here for the green background used when belongsTo is
            // null or empty.
            if (Build.VERSION.SDK_INT < 16) {
                viewHolder.container.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_green));
            } else {
                viewHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.background_green));
            }
        }
        // Capitalises the first character; an empty name stays empty, and a null name throws.
        String name = collection.getName().isEmpty() ? "" : collection.getName().substring(0,1).toUpperCase() + collection.getName().substring(1);
        // The name is parsed as HTML, so markup and entities in it are rendered rather than shown
        // as text.
        viewHolder.nameText.setText(Html.fromHtml(name));
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // i is the position captured when the row was bound, not one looked up at tap
                    // time.
                    listener.onCollectionClick(collection,i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. A holder is therefore reused
        // only for the same position, and onCreateViewHolder's i receives that position.
        return position;
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private LinearLayout container;

        public CollectionViewHolder(View result) {
            super(result);
            // Views are looked up once per holder here rather than on every bind.
            this.nameText = (TextView) result.findViewById(R.id.txt_colllection_name);
            this.container = (LinearLayout)result.findViewById(R.id.layout_collections);
        }
    }

    public interface CollectionClickListener {
        /**
         * Receives the tapped collection and the position it was bound at.
         */
        void onCollectionClick(CollectionsData data,int position);
    }
}
