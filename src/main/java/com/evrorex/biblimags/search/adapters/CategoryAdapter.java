/*
 * Lists search categories as checkable rows and keeps each Categories object's selected flag in
 * step with its row. Tapping a row flips both the check mark and the flag; the whole list is then
 * scanned to rebuild the selected names, which are passed to the listener. deselectCategory lets a
 * caller untick a category by name, refresh the rows and report the new selection the same way.
 */
package com.evrorex.biblimags.search.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.search.model.Categories;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private List<Categories> categories;
    private CategoryAdapter.OnSelectionChangedListener listener;
    /**
     * The listener receives this same list instance on every report, and it is cleared and
     * refilled on the next change. clearSelection empties it without touching the categories'
     * flags.
     */
    ArrayList<String> selectedNames = new ArrayList<>();

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<String> selectedCategories);
    }

    public CategoryAdapter(List<Categories> categories, Context context, CategoryAdapter.OnSelectionChangedListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    // Rebuilds the list of selected category names and reports it to the listener
    private void notifySelectionChanged() {
        selectedNames.clear();
        for (Categories category : categories) {
            if (category.isSelected()) {
                selectedNames.add(category.getCategoryName());
            }
        }
        // Called without a null check, so the listener given to the constructor must not be null.
        listener.onSelectionChanged(selectedNames);
    }

    public void clearSelection(){
        selectedNames.clear();
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int position) {
        final Categories category = categories.get(position);
        holder.checkedTextView.setText(category.getCategoryName());

        // Set in both branches because a recycled row keeps the checked state of the item it
        // showed before.
        if (category.isSelected()) {
            holder.checkedTextView.setChecked(true);
        } else {
            holder.checkedTextView.setChecked(false);
        }

        holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view must be an AppCompatCheckedTextView, matching the view looked
                // up in the holder.
                CheckedTextView checkedTextView = (AppCompatCheckedTextView) v;
                if (checkedTextView.isChecked()) {
                    checkedTextView.setChecked(false);
                    category.setSelected(false);
                } else {
                    checkedTextView.setChecked(true);
                    category.setSelected(true);
                }
                notifySelectionChanged();
            }
        });
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_list, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    public void deselectCategory(String category) {
        for (Categories category1 : categories) {
            // TextUtils.equals treats two nulls as equal. Every category with a matching name is
            // cleared, and the rows are refreshed once per match.
            if (TextUtils.equals(category1.getCategoryName(), category)) {
                category1.setSelected(false);
                notifyDataSetChanged();
            }
        }
        // Reports the selection even when no name matched.
        notifySelectionChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckedTextView checkedTextView;

        public CategoryViewHolder(View v) {
            super(v);
            checkedTextView = (AppCompatCheckedTextView) v.findViewById(R.id.search_categoryName);
        }
    }
}
