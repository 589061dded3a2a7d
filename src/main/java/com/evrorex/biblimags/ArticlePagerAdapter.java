/*
 * Supplies a ViewPager with one ArticleWebPageFragment view per article. Each page is told the
 * title and thumbnail of the article after it, and the last page is flagged as last instead. Every
 * page built is kept in fragmentCache by position until the pager destroys it. The start, stop,
 * refresh, selection and page-data methods look a page up there and forward the call, and they do
 * nothing when that position is not currently built. Because getItemPosition answers
 * POSITION_NONE, a data-set change makes the pager destroy and rebuild every page rather than
 * reuse any.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.biblimags.fragment.ArticleWebPageFragment;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.views.ArticleParentViewPager;

import java.util.ArrayList;

public class ArticlePagerAdapter extends PagerAdapter {

    /**
     * The caller's list is held directly, so later changes to it show through; a null list counts
     * as zero pages.
     */
    private ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
    /**
     * Both caches are keyed by pager position; a page destroyed by the pager is removed from
     * fragmentCache, while articleCache entries are never removed here.
     */
    private SparseArray<GetArticle> articleCache = new SparseArray<>();
    private SparseArray<ArticleWebPageFragment> fragmentCache = new SparseArray<>();
    /**
     * The page most recently built by instantiateItem, overwritten on each call.
     */
    private ArticleWebPageFragment currentFragment;
    private ArticleWebPageFragment selectedFragment;
    private ArticleParentViewPager parentViewPager;
    /**
     * selectedPosition is written only by updateSelectedPage and read only by selectPage.
     */
    private int issueId, selectedPosition;
    /**
     * magazineName starts empty and is handed to each page built afterwards; pages built before
     * setMagazineName keep the earlier name.
     */
    private String screenName, magazineName = "";
    private Context context;
    private boolean isPreview;
    public ArticlePagerAdapter(Context context, FragmentManager fm, ArticleParentViewPager parentViewPager, int issueId, String screenName, boolean isPreview) {
        super();
        this.parentViewPager = parentViewPager;
        this.issueId = issueId;
        this.screenName = screenName;
        this.context = context;
        this.isPreview = isPreview;
        String screenType =context.getString(R.string.screen_type) ;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void refreshPage(int position) {
        ArticleWebPageFragment fragment = fragmentCache.get(position);
        if (fragment != null)
            fragment.refresh();
    }

    public void setArticles(ArrayList<GetDetailedArticles.Articles> articles) {
        this.articles = articles;
    }

    public void setMagazineName(String magazine_name) {
        this.magazineName = magazine_name;
    }

    /**
     * Looks up the page at the position last recorded by updateSelectedPage, not at the argument,
     * and passes the argument to that page.
     */
    public void selectPage(int position) {
        selectedFragment = fragmentCache.get(selectedPosition);
        if (selectedFragment != null)
            selectedFragment.onPageSelected(position);
    }

    /**
     * The parameter selectedPosition shadows the field: the field takes nextPosition, while the
     * parameter names the page to stop. For example, moving from 2 to 3 updates page 3 with the
     * tab and full-screen value and stops page 2. If page 3 is not built, nothing is updated or
     * stopped, though the field still becomes 3.
     */
    public void updateSelectedPage(String selectedTab, int selectedPosition, int nextPosition, int fullScreen) {
        selectedFragment = fragmentCache.get(nextPosition);
        this.selectedPosition = nextPosition;
        if (selectedFragment != null) {
            selectedFragment.updateSelection(selectedTab, fullScreen);
            stopPage(selectedPosition);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only drop the cache entry if it still holds this view; after a rebuild, a newer page may
        // already occupy the same position and must stay cached.
        if (fragmentCache.get(position) == object)
            fragmentCache.remove(position);
    }

    @Override
    public int getCount() {
        if (articles != null)
            return articles.size();
        else return 0;
    }

    public void onPageRemoved(int position) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the zero-based index, e.g. "Page 0" for the first article.
        return "Page " + position;
    }

    // Forces pages to be recreated whenever the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Index of the following article; it equals getCount exactly when this is the last page,
        // e.g. position 4 of 5 articles gives 5.
        int pos=position+1;
        String nextTitle,nextImage;
        if(pos==getCount())
        {
            nextTitle="lastArticle";
            nextImage="";
        }
        else {
            nextTitle=articles.get(pos).getTitle();
            nextImage=articles.get(pos).getThumb();
        }
                // The last page gets an empty next title rather than the "lastArticle" value set
                // above, together with an empty image.
                if(position==articles.size()-1) {
            currentFragment = new ArticleWebPageFragment(context, articles.get(position), position, parentViewPager, issueId, "", screenName,isPreview,nextImage);

        }
        else {
                    currentFragment = new ArticleWebPageFragment(context, articles.get(position), position, parentViewPager, issueId, nextTitle, screenName,isPreview,nextImage);

                }


        // Each page fills the whole pager.
        currentFragment.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(articles.size()-1==position)
            currentFragment.setLastItem(true);
        currentFragment.init();
        // The view id equals the position, so page ids run 0, 1, 2 and so on.
        currentFragment.setId(position);
        currentFragment.setMagazineName(getMagazineName());
        container.addView(currentFragment);

        // append replaces any earlier page at the same position, because SparseArray falls back to
        // put for a key not above the largest; this is why destroyItem checks identity.
        fragmentCache.append(position, currentFragment);
        return currentFragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects are the views themselves, so identity is the whole test.
        return view == (View) object;
    }

    public void startPage(int position) {
        ArticleWebPageFragment fragment = fragmentCache.get(position);
        if (fragment != null)
            fragment.start();
    }

    public void stopPage(int position) {
        ArticleWebPageFragment fragment = fragmentCache.get(position);
        if(fragment != null){
            fragment.stop();
        }
    }

    public void setUserDetails(UserDetails userDetails) {
    }

    public void setPageData(String articleId, String articleTitle, int position) {
        ArticleWebPageFragment fragment = fragmentCache.get(position);
        if (fragment != null)
            fragment.setArticleInfo(articleId, articleTitle);
    }

    /**
     * One entry per position; caching again at a position replaces the earlier article.
     */
    public void cacheArticle(GetArticle article, int position) {
        articleCache.put(position, article);
    }

    /**
     * The argument is a position key; an uncached position gives null.
     */
    public GetArticle getCachedArticle(int id) {
        return articleCache.get(id);
    }
}
