/*
 * Builds the home screen's category section off the main thread. doInBackground reads categories
 * of type "1" from the DAO and wraps them in a single "Popular Categories" HomeSection.
 * onPostExecute then passes the result to exactly one listener. categories is kept as a field so
 * the category callback can receive the raw list.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.HomeSection;

import java.util.ArrayList;

public class HomeCategoriesTask extends AsyncTask<String, Void , ArrayList<HomeSection>> {

    private SectionCallback sectionListener;
    private CategoryCallback categoryListener;

    public interface SectionCallback {
        void onSectionsLoaded3(ArrayList<HomeSection> b);
    }

    public interface CategoryCallback {
        void onCategoriesLoaded(ArrayList<Category> categories);
    }

    MagazineDao dbHelper;
    ArrayList<Category> categories ;



    /**
     * The HomeFragment is stored as the section listener, so it wins in onPostExecute. The DAO
     * comes from the caller and must already be open.
     */
    public HomeCategoriesTask(HomeFragment listener, MagazineDao dbHelper) {
        this.sectionListener = listener;
        this.categories = new ArrayList<>();
        this.dbHelper = dbHelper;

    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... strings) {
        ArrayList<HomeSection> list = new ArrayList<>();

        categories = dbHelper.getCategories("1");

        // The returned list always holds exactly one section. Its third argument is 10 when
        // categories exist and 8 when the list is empty.
        if(categories.size() >0) {
            list.add(new HomeSection("Popular Categories", "", 10, categories, true));
        }else{
            list.add(new HomeSection("Popular Categories", "", 8, categories, true));
        }

        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> sections) {
        super.onPostExecute(sections);

        // Only one callback fires. The category callback is reached only when no section listener
        // is set.
        if (sectionListener != null) {
            sectionListener.onSectionsLoaded3(sections);
        } else if (categoryListener != null) {
            categoryListener.onCategoriesLoaded(categories);
        }
    }
}
