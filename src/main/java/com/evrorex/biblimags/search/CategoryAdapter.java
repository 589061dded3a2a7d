/*
 * Shows each category name as a row in a RecyclerView. Tapping a row records an analytics click
 * through AppUtils.trackAppClick and opens MagazineCategoryDetailActivity for that category. The
 * list passed in is read at bind and click time rather than copied, so it must not shrink while
 * rows are shown. The whole list goes to the detail screen along with the tapped index.
 */
package com.evrorex.biblimags.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.MagazineCategoryDetailActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private ArrayList<Category> categories;
    private Context context;

    public CategoryAdapter(ArrayList<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        holder.nameText.setText(categories.get(position).getName());
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured here is the one bound to this holder. The Action value
                // joins a fixed prefix with the category name, so a category named Sport yields
                // "HBP - Sport".
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("OS", "Android");
                properties.put("Type", "Category Page");
                properties.put("Action", "HBP - " + categories.get(position).getName());
                properties.put("Page", "Hamburger Page");
                AppUtils.trackAppClick(context, properties);
                // The detail screen gets both the index and the full list, so "position" indexes
                // into "categorymodel". This adapter always sends a "flag" of 0.
                context.startActivity(new Intent(context, MagazineCategoryDetailActivity.class)
                        .putExtra("position", position).
                                putExtra("categoryname", categories.get(position).getName()).
                                putExtra("categorymodel", categories).
                                putExtra("flag", 0));
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cat_item, parent, false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(view);
        return categoryViewHolder;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout parentLayout;
        private TextView nameText;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_item);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        }
    }
}
