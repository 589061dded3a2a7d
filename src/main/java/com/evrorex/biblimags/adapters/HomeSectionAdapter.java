/*
 * Builds the home page as a vertical list of sections, choosing each row's layout from the
 * section's integer type and filling most section rows with a horizontal RecyclerView driven by
 * HomeSectionAdapter2. The section list is the caller's own list, held by reference, so the caller
 * and the replace, insert and remove methods here change the same data. Only clearItems,
 * insertSectionsIfLoading, refresh and refreshItem notify the RecyclerView, so after any other
 * change the caller must call refresh or refreshItem. A trailing type-14 section acts as a loading
 * row, and new pages are inserted in front of it. Header buttons and tags track the click through
 * AppUtils, then either open another screen or call back into the hosting context through
 * HomeSectionCallbacks.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.evrorex.biblimags.FavoriteCategoryActivity;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.MagazineCategoryDetailActivity;
import com.evrorex.biblimags.MainActivity1;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.DetailedSearchActivity;
import com.evrorex.biblimags.search.model.PopularKeywords;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.DialogButtonListener;
import com.evrorex.biblimags.utils.DialogUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.EvrorexTextViewHindSemiBold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private HomeSectionCallbacks listener;
    private RecyclerView.RecycledViewPool sharedViewPool;
    private ArrayList<HomeSection> sections = new ArrayList<>();

    public HomeSectionAdapter(Context context, ArrayList<HomeSection> sections) {
        this.context = context;
        this.sections = sections;
        // The context must implement HomeSectionCallbacks or this cast throws ClassCastException;
        // several click handlers also cast it to HomeActivity to start screens for a result.
        this.listener = (HomeSectionCallbacks) context;
        // One pool is created per adapter and handed to the inner lists of some section types in
        // onCreateViewHolder, so their item views can be reused across sections.
        sharedViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Inserts in front of the current last section, where the loading row sits; e.g. [A, B, P]
     * plus [X, Y] gives [A, B, X, Y, P]. The list must hold at least one element: on an empty list
     * the index is -1 and addAll throws IndexOutOfBoundsException. No notify call is made here.
     */
    public void insertSectionsBeforeLast(ArrayList<HomeSection> sections){
        this.sections.addAll(this.sections.size() - 1, sections);
    }

    /**
     * Redraws every row; needed after the replace and insert methods that do not notify.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Empties the section list, which the caller shares, and redraws the now empty list.
     */
    public void clearItems() {
        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The section's type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // both branch on the same numbers.
        return sections.get(position).getType();
    }

    /**
     * Uses only the argument's first element and replaces the first existing section whose title
     * equals that element's subtitle; e.g. a new section with subtitle "Sports" replaces the
     * section titled "Sports". If none matches, nothing changes. An empty argument throws
     * IndexOutOfBoundsException as soon as the loop runs, and a section with a null title throws
     * NullPointerException.
     */
    public void updateSectionBySubTitle(ArrayList<HomeSection> sections) {
        for (int i = 0; i < this.sections.size(); i++) {
            if (this.sections.get(i).getTitle().equals(sections.get(0).getSubTitle())) {
                HomeSection section = sections.get(0);
                this.sections.set(i, section);
                break;
            }
        }
    }

    /**
     * Replaces the first section whose title equals the title of the argument's first element;
     * later sections with the same title stay unchanged, and no notify call is made.
     */
    public void replaceSectionByTitle(ArrayList<HomeSection> sections) {
        for (int i = 0; i < this.sections.size(); i++) {
            if (this.sections.get(i).getTitle().equals(sections.get(0).getTitle())) {
                HomeSection section = sections.get(0);
                this.sections.set(i, section);
                break;
            }
        }
    }

    /**
     * Same matching as replaceSectionByTitle: the first equal title wins, and only the argument's
     * first element is used.
     */
    public void replaceSection(ArrayList<HomeSection> sections) {
        for (int i = 0; i < this.sections.size(); i++) {
            if (this.sections.get(i).getTitle().equals(sections.get(0).getTitle())) {
                HomeSection section = sections.get(0);
                this.sections.set(i, section);
                break;
            }
        }
    }

    /**
     * Matches on the fixed title "Continue Reading" rather than on the new section's title, so the
     * new section may carry any title.
     */
    public void replaceContinueReadingSection(ArrayList<HomeSection> sections) {
        for (int i = 0; i < this.sections.size(); i++) {
            if (this.sections.get(i).getTitle().equals("Continue Reading")) {
                HomeSection section = this.sections.get(i);
                section = sections.get(0);
                this.sections.set(i, section);
                break;
            }
        }
    }

    /**
     * Same as replaceContinueReadingSection, but for the fixed title "My Favorites".
     */
    public void replaceMyFavoritesSection(ArrayList<HomeSection> sections) {
        for (int i = 0; i < this.sections.size(); i++) {
            if (this.sections.get(i).getTitle().equals("My Favorites")) {
                HomeSection section = this.sections.get(i);
                section = sections.get(0);
                this.sections.set(i, section);
                break;
            }
        }
    }

    /**
     * Same as the other fixed-title replacements, here for "Recently Visited".
     */
    public void replaceRecentlyVisitedSection(ArrayList<HomeSection> sections) {
        for (int i = 0; i < this.sections.size(); i++) {
            if (this.sections.get(i).getTitle().equals("Recently Visited")) {
                HomeSection section = sections.get(0);
                this.sections.set(i, section);
                break;
            }
        }
    }

    /**
     * Rebinds only the row at this position, which rebuilds that section's inner list in
     * onBindViewHolder.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Drops the last section only if it is the type-14 loading row; the RecyclerView is not
     * notified, so a refresh must follow.
     */
    public void removeProgressItem() {
        if (sections.size() > 0)
            if (sections.get(sections.size() - 1).getType() == 14)
                sections.remove(sections.size() - 1);
    }

    /**
     * Inserts only while a type-14 loading row is last; otherwise, including on an empty list, the
     * new sections are not added. Inserted sections go in front of the loading row, which stays
     * last.
     */
    public void insertSectionsIfLoading(ArrayList<HomeSection> sections) {
        if (this.sections.size() > 0)
            if (this.sections.get(this.sections.size() - 1).getType() == 14) {
                this.sections.addAll(this.sections.size() - 1, sections);
                notifyDataSetChanged();
            }
    }

    /**
     * Branches on the holder's view type. Each section branch builds a new LinearLayoutManager and
     * a new HomeSectionAdapter2 on every bind, and hides the whole row when the section has no
     * items.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int total_type = getItemCount();
        // Types 1, 9, 5 and 13 share this branch. When the section has no items, the holder's
        // content layout is hidden.
        if (holder.getItemViewType() == 1
                || holder.getItemViewType() == 9 || holder.getItemViewType() == 5
                || holder.getItemViewType() == 13) {

            SectionViewHolder viewHolder = (SectionViewHolder) holder;
            HomeSection section = sections.get(position);
            if (section.getSectionDataArrayList().size() > 0) {
                // Tells the inner list that its own size does not depend on its adapter's
                // contents, so item changes need not re-measure it.
                viewHolder.recyclerView.setHasFixedSize(true);
                viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                viewHolder.parentLayout.setVisibility(View.VISIBLE);

                viewHolder.titleView.setText(section.getTitle());
                // getSubTitle must not return null here, since isEmpty is called on it directly.
                if (!section.getSubTitle().isEmpty()) {
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    viewHolder.subtitleView.setText(section.getSubTitle());
                } else {
                    viewHolder.subtitleView.setVisibility(View.GONE);
                }

                // View all appears only for types other than 9 with three or more items; e.g. a
                // type-1 section with 3 items shows it, one with 2 does not.
                if (holder.getItemViewType() == 9 || holder.getItemViewType() == 7
                        || section.getSectionDataArrayList().size() <= 2) {
                    viewHolder.viewAllView.setVisibility(View.GONE);;
                } else {
                    viewHolder.viewAllView.setVisibility(View.VISIBLE);
                }
                // Type 5 hides the whole header and leaves only the inner list, even if view all
                // was made visible just above.
                if(holder.getItemViewType() == 5){
                    viewHolder.titleView.setVisibility(View.GONE);
                    viewHolder.subtitleView.setVisibility(View.GONE);
                    viewHolder.viewAllView.setVisibility(View.GONE);
                    viewHolder.goldLine.setVisibility(View.GONE);
                }
                // A new listener is set on every bind, so a recycled holder always acts on the
                // section it now shows; the action is chosen by the section title.
                viewHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (section.getTitle().equals("Continue Reading")) {
                            if (listener != null) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "On My Device");
                                map.put("Action", "HP - Continue Reading");
                                map.put("Page", "Home Page");
                                AppUtils.trackAppClick(context, map);
                                listener.onContinueReading();
                            }
                        } else if (section.getTitle().equals("My Favorites")) {
                            Intent favorite = new Intent(context, FavoriteCategoryActivity.class);
                            favorite.putExtra("categoryname", "My Favorites");
                            favorite.putExtra("categoryid", "My Favorites");
                            favorite.putExtra("position", 0);
                            favorite.putExtra("flag", 5);
                            context.startActivity(favorite);
                        } else if (section.getTitle().equals("Featured Articles")) {
                            // A stored isNewUser value of "1" shows the auto-login dialog instead
                            // of opening the reader.
                            if (PreferenceHelper.getInstance(context).getString("isNewUser").equals("1"))
                                AppUtils.showAutoLoginDialog(context);
                            else {
                                Intent articlesIntent = new Intent(context, MainActivity1.class);
                                // The reader gets all the section's items, starting at position 0.
                                articlesIntent.putExtra("articlemodel", section.getSectionDataArrayList());
                                articlesIntent.putExtra("position", 0);
                                articlesIntent.putExtra("from", "articles");
                                ((HomeActivity) context).startActivityForResult(articlesIntent, 145);
                            }
                        } else if (section.getTitle().equals("MY BOOKMARKS")) {
                            if (listener != null)
                                listener.onBookmarksClick();
                        } else {
                            // Any other title is treated as a magazine category. The tracked type
                            // and action differ only for the popular and new-arrivals titles, and
                            // all three paths then open the category screen.
                            HashMap<String, Object> map;
                            if (section.getTitle().equalsIgnoreCase("POPULAR ON EVROREX")) {
                                map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "Popular On Samplestand");
                                map.put("Action", "HP - Popular Magazines - View All");
                                map.put("Page", "Home Page");
                                AppUtils.trackAppClick(context, map);
                            } else if (section.getTitle().equalsIgnoreCase("NEW ARRIVALS")) {
                                map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "New Arrivals");
                                map.put("Action", "HP - New Arrivals - View All");
                                map.put("Page", "Home Page");
                                AppUtils.trackAppClick(context, map);
                            } else {
                                map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "Category Page");
                                // E.g. a section titled "Travel" gives the action "HP - Category
                                // -Travel- View All".
                                map.put("Action", "HP - Category -" + section.getTitle() + "- View All");
                                map.put("Page", "Home Page");
                                AppUtils.trackAppClick(context, map);
                            }

                            Intent categoryIntent = new Intent(context, MagazineCategoryDetailActivity.class);
                            categoryIntent.putExtra("categoryname", section.getTitle());
                            // The section's subtitle is passed as the category id.
                            categoryIntent.putExtra("categoryid", section.getSubTitle());
                            categoryIntent.putExtra("position", 0);
                            categoryIntent.putExtra("flag", 4);
                            categoryIntent.putExtra("categorymodel", section.getSectionDataArrayList());
                            ((HomeActivity) context).startActivityForResult(categoryIntent, 104);
                        }
                    }
                });

                // A fresh inner adapter is made from the section and its type on each bind, so the
                // inner rows always reflect the section object now at this position.
                HomeSectionAdapter2 sectionAdapter2 = new HomeSectionAdapter2(section, context, section.getType());
                viewHolder.recyclerView.setAdapter(sectionAdapter2);
                viewHolder.recyclerView.setNestedScrollingEnabled(false);
            } else {
                viewHolder.parentLayout.setVisibility(View.GONE);
                // Detaching the inner adapter keeps a recycled holder from showing the items of a
                // section it was bound to before.
                viewHolder.recyclerView.setAdapter(null);
            }
        } else if (holder.getItemViewType() == 2 ||
                holder.getItemViewType() == 10
                || holder.getItemViewType() == 3) {

            // Types 2, 10 and 3 share this branch. Here view all also needs the section's
            // isViewAll flag, and its tap opens the mobile data dialog instead of a new screen.
            final HomeSection section = sections.get(position);
            SectionViewHolder viewHolder = (SectionViewHolder) holder;
            if (section.getSectionDataArrayList().size() > 0) {
                viewHolder.recyclerView.setHasFixedSize(true);
                viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                viewHolder.parentLayout.setVisibility(View.VISIBLE);

                viewHolder.titleView.setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    viewHolder.subtitleView.setText(section.getSubTitle());
                } else {
                    viewHolder.subtitleView.setVisibility(View.GONE);
                }
                // An empty title hides the whole title row.
                if (section.getTitle().isEmpty()) {
                    viewHolder.titleLayout.setVisibility(View.GONE);
                }
                // E.g. 3 items with isViewAll true shows the button; 3 items with isViewAll false,
                // or only 2 items, hide it.
                if (section.getSectionDataArrayList().size() > 2 && section.isViewAll()) {
                    viewHolder.viewAllView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.viewAllView.setVisibility(View.GONE);
                }
                // Type 10 never shows view all, whatever the rule above decided.
                if (holder.getItemViewType() == 10) {
                    viewHolder.viewAllView.setVisibility(View.GONE);
                }
                if (section.getTitle() == null || (section.getTitle() != null && section.getTitle().equalsIgnoreCase(""))) {
                    viewHolder.goldLine.setVisibility(View.GONE);
                } else {
                    viewHolder.goldLine.setVisibility(View.VISIBLE);
                }
                viewHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // New users, marked by "1" in preferences, get the auto-login dialog.
                        // Other users are tracked and handed to showMobileDataDialog, but only
                        // when the callback is present.
                        if (PreferenceHelper.getInstance(context).getString("isNewUser").equals("1"))
                            AppUtils.showAutoLoginDialog(context);
                        else {
                            if (listener != null) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Type", "Article Page");
                                map.put("Action", "HP - Articles For You - View All");
                                map.put("Page", "Home Page");
                                AppUtils.trackAppClick(context, map);
                                listener.showMobileDataDialog();
                            }
                        }
                    }
                });
                HomeSectionAdapter2 sectionAdapter2 = new HomeSectionAdapter2(section, context, section.getType());
                viewHolder.recyclerView.setAdapter(sectionAdapter2);
                viewHolder.recyclerView.setNestedScrollingEnabled(false);
            } else {
                viewHolder.parentLayout.setVisibility(View.GONE);
                viewHolder.recyclerView.setAdapter(null);
            }
        } else if (holder.getItemViewType() == 12) {

            // Type 12 reuses the section layout but relabels the header button as Clear All, which
            // asks for confirmation before clearing.
            SectionViewHolder viewHolder = (SectionViewHolder) holder;
            HomeSection section = sections.get(position);
            if (section.getSectionDataArrayList().size() > 0) {
                viewHolder.recyclerView.setHasFixedSize(true);
                viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                viewHolder.parentLayout.setVisibility(View.VISIBLE);

                viewHolder.titleView.setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    viewHolder.subtitleView.setText(section.getSubTitle());
                } else {
                    viewHolder.subtitleView.setVisibility(View.GONE);
                }
                viewHolder.viewAllView.setText("Clear All");
                viewHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showConfirmDialog(context, "Confirm",
                                "Are you sure you want to clear recently visited magazines?", "Yes", "No", true,
                                new DialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, int which) {
                                        // The stored history is removed as soon as Yes is tapped,
                                        // while the callback and the tracked event run only when a
                                        // callback is present.
                                        PreferenceHelper.getInstance(context).remove("recently_viewed_history");
                                        if (listener != null) {
                                            listener.onClearRecentHistory();
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("OS", "Android");
                                            map.put("Action", "HP - Recently Visited - Clear All");
                                            map.put("Page", "Home Page");
                                            AppUtils.trackAppClick(context, map);
                                        }
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }
                });

                HomeSectionAdapter2 sectionAdapter2 = new HomeSectionAdapter2(section, context, section.getType());
                viewHolder.recyclerView.setAdapter(sectionAdapter2);
                viewHolder.recyclerView.setNestedScrollingEnabled(false);
            } else {
                viewHolder.parentLayout.setVisibility(View.GONE);
                viewHolder.recyclerView.setAdapter(null);
            }
        } else if (holder.getItemViewType() == 6) {
            //Popular Topics
            PopularTopicsViewHolder viewHolder = (PopularTopicsViewHolder) holder;
            HomeSection section = sections.get(position);
            List<String> tags = new ArrayList<>();
            // Every element must be a PopularKeywords, or the cast throws ClassCastException. The
            // tags come from the last element with a non-empty trending list; earlier matches are
            // overwritten.
            for (Object object : section.getSectionDataArrayList()) {
                PopularKeywords keywords = new PopularKeywords();
                keywords = PopularKeywords.class.cast(object);
                if (keywords.getTrendingArticles() != null && keywords.getTrendingArticles().size() > 0) {
                    tags = keywords.getTrendingArticles();
                }
            }
            // With no tags, the title and gold line are hidden.
            if (tags != null && tags.size() > 0) {
                viewHolder.tagLayout.setTags(tags);
                viewHolder.tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position, String text) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", "Search Page");
                        map.put("Action", "HP - Popular Topics Click");
                        map.put("Page", "Home Page");
                        AppUtils.trackAppClick(context, map);

                        Intent intent = new Intent(context, DetailedSearchActivity.class);
                        intent.putExtra("key", text);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onTagLongClick(int i, String s) {

                    }

                    @Override
                    public void onTagCrossClick(int i) {

                    }
                });
            } else {
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.goldLine.setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == 7) {
            //Collections
            CollectionsViewHolder viewHolder = (CollectionsViewHolder) holder;
            HomeSection section = sections.get(position);
            ArrayList<String> tags = new ArrayList<>();
            final ArrayList<String> collections = new ArrayList<>();
            // Each item is turned into text with toString. collections keeps the raw strings,
            // while tags gets a display form with the first letter upper-cased, e.g. "travel"
            // becomes "Travel"; strings shorter than two characters are shown as they are. Both
            // lists share indexes.
            for (Object object : section.getSectionDataArrayList()) {
                String tag = object.toString();
                collections.add(tag);
                if (tag.length() >= 2)
                    tags.add(tag.substring(0, 1).toUpperCase() + tag.substring(1));
                else
                    tags.add(tag);
            }
            viewHolder.tagLayout.setEnabledot(true);
            viewHolder.tagLayout.setTags(tags);
            viewHolder.titleView.setText(section.getTitle());
            viewHolder.tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Category Page");
                    map.put("Action", "HP - Collections - Click");
                    map.put("Page", "Home Page");
                    AppUtils.trackAppClick(context, map);
                    Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                    // Category name and id are left empty; the collection name carries the choice
                    // instead.
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("collection", collections.get(position));
                    ((HomeActivity) context).startActivityForResult(intent, 104);
                }

                @Override
                public void onTagLongClick(int i, String s) {

                }

                @Override
                public void onTagCrossClick(int i) {

                }
            });
        } else if (holder.getItemViewType() != 8) {

        }
    }

    /**
     * Types 6, 7 and 14 get their own layouts; every other type, including unknown ones, gets the
     * section layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == 6) {
            //Popular Topics
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_topics_new, null);
            return new PopularTopicsViewHolder(view);
        } else if (viewType == 7) {
            //Collections
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections_layout, null);
            return new CollectionsViewHolder(view);
        } else if (viewType == 14) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_progress, null);
            return new ProgressViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_adapter, null);
            holder = new SectionViewHolder(view);
            //the shared view pool is only set for section types not excluded here.
            if (viewType != 1
                    && viewType != 9
                    && viewType != 2
                    && viewType != 10
                    && viewType != 5
                    && holder.getItemViewType() != 12
                    && holder.getItemViewType() != 3
                    && holder.getItemViewType() != 13
                    && holder.getItemViewType() != 7
            ) {
                // Type 8 gets a SectionViewHolder over a bare View with no children, so all its
                // view fields are null. onBindViewHolder has no branch that touches it, so the row
                // shows nothing.
                if (viewType == 8) {
                    holder = new SectionViewHolder(new View(parent.getContext()));
                    return holder;
                } else
                    ((SectionViewHolder) holder).recyclerView.setRecycledViewPool(sharedViewPool);
            }
        }
        return holder;
    }

    /**
     * Serves every type bound with a header and an inner horizontal list. The fields are looked up
     * once per holder and stay null when the view lacks those ids, as for type 8.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private EvrorexTextViewHindSemiBold titleView;
        private TextView subtitleView;
        private TextView viewAllView;
        private RecyclerView recyclerView;
        private RelativeLayout parentLayout;
        private LinearLayout titleLayout;
        private View goldLine;

        public SectionViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.adapter_row);
            parentLayout = (RelativeLayout) view.findViewById(R.id.section_parent_layout);
            titleView = (EvrorexTextViewHindSemiBold) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            viewAllView = (TextView) view.findViewById(R.id.viewall);
            goldLine = (View) view.findViewById(R.id.gold_line);
            titleLayout = (LinearLayout) view.findViewById(R.id.titlelayout);
        }
    }

    /**
     * Holds the tag cloud for type 6; its title and gold line are hidden together when there are
     * no tags.
     */
    public class PopularTopicsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TagContainerLayout tagLayout;
        private View goldLine;

        public PopularTopicsViewHolder(View view) {
            super(view);
            tagLayout = (TagContainerLayout) view.findViewById(R.id.popular_topics_tag_layout);
            titleView = (TextView) view.findViewById(R.id.title);
            goldLine = (View) view.findViewById(R.id.gold_line);
        }
    }

    /**
     * Looks up the same view ids as PopularTopicsViewHolder, but is built from the collections
     * layout for type 7.
     */
    public class CollectionsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TagContainerLayout tagLayout;
        private View goldLine;

        public CollectionsViewHolder(View view) {
            super(view);
            tagLayout = (TagContainerLayout) view.findViewById(R.id.popular_topics_tag_layout);
            titleView = (TextView) view.findViewById(R.id.title);
            goldLine = (View) view.findViewById(R.id.gold_line);
        }
    }

    /**
     * Wraps the type-14 loading row; it holds no fields, and onBindViewHolder does nothing for it.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The constructor casts the hosting context to this type, and each method is called from a tap
     * in a section header.
     */
    public interface HomeSectionCallbacks {
        void onClearRecentHistory();

        void showMobileDataDialog();

        void onContinueReading();

        void onBookmarksClick();
    }
}
