/*
 * Shows the video articles from a passed-in article list in a vertical pager and reports how long
 * each one was watched. onCreate filters the list down to videoArticles and maps the tapped
 * position into that filtered list. It also wires a page listener that pauses the neighbouring
 * fragments, resumes the current one and calls recordRead. Each recordRead appends a
 * KinesisArticleReader stamped with the current time to readerList. onPause turns consecutive
 * timestamps into watch times, sends them through AnalyticsTracker and AppUtils, and clears the
 * list. VideoPagerAdapter keeps the fragments it creates by position so the listener can reach
 * them.
 */
package com.evrorex.biblimags;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.analytics.AnalyticsTracker;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.ArticleVideoFragment;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.KinesisArticleReader;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.VideoVerticalPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ArticleVideoActivity extends AppCompatActivity implements ArticleVideoFragment.ArticleVideoListener {
    private VideoVerticalPager videoPager;
    private VideoPagerAdapter pagerAdapter;
    /**
     * articles is the full list from the intent; videoArticles is the subset the pager shows, and
     * every page position in this class indexes videoArticles.
     */
    private ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
    private ArrayList<GetDetailedArticles.Articles> videoArticles = new ArrayList<>();

    /**
     * Set from the intent as an index into articles, then replaced in onCreate by the matching
     * index in videoArticles.
     */
    private int startPosition = 0;

    /**
     * Lets only the first fragment the adapter creates receive startPosition as its active
     * position.
     */
    private boolean firstLoad = true;
    private MagazineDao userStore;
    private UserDetails userDetails;

    /**
     * Pending read records in page-selection order; each holds a start timestamp in its duration
     * field until onPause converts it.
     */
    private ArrayList<KinesisArticleReader> readerList = new ArrayList<KinesisArticleReader>();

    private AnalyticsTracker readLogger;

    private void logReadPosition(int position) {
        Log.v("Newsleaf", "ReadPosition: " + position + ", ArticleId: " + videoArticles.get(position).getArtid());
    }

    /**
     * Queues one read record for videoArticles[readPosition]. Duration is set to the wall-clock
     * time in milliseconds, not a length: onPause later subtracts it from the next record's value.
     */
    private void recordRead(int readPosition) {
        if (videoArticles != null && videoArticles.size() > 0) {
            logReadPosition(readPosition);
            KinesisArticleReader readReportingObject = new KinesisArticleReader();
            GetDetailedArticles.Articles articleObj = videoArticles.get(readPosition);
            if (articleObj != null) {
                Date dt = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                int date = c.get(c.DATE);
                // Calendar months start at 0, so 1 is added before the month is stored as a
                // string.
                int month = c.get(c.MONTH) + 1;
                int year = c.get(c.YEAR);

                readReportingObject.setArticleid(articleObj.getArtid());
                readReportingObject.setArticlePosition(readPosition);
                readReportingObject.setMid(articleObj.getMagid());
                readReportingObject.setIssid(articleObj.getIssueid());
                readReportingObject.setCatid(articleObj.getMagcat());
                readReportingObject.setDuration(System.currentTimeMillis());
                readReportingObject.setArticleTitle(articleObj.getTitle());
                readReportingObject.setMagazineName(articleObj.getMagname());
                readReportingObject.setReadtype("100");
                readReportingObject.setNumofpages("0");
                readReportingObject.setDate("" + date);
                readReportingObject.setMonth("" + month);
                readReportingObject.setYear("" + year);
                readReportingObject.setNumofflips("0");
                readerList.add(readReportingObject);
            }
        }
    }

    /**
     * Picks the Read Type label by checking, in order, active gold for the user, smart reading for
     * mid, a notification launch, then a full-read extra that is both present and true. The first
     * match wins and "Preview" is the fallback.
     */
    public String getReadType(String mid) {
        String returnValue = "Preview";
        if (userStore.hasActiveGold(userDetails.getUuID(), "1"))
            returnValue = "Gold";
        else if (userStore.isSmartReadingAvailable("1", mid))
            returnValue = "SRZ";
        else if (getIntent().hasExtra("isFromNotification"))
            returnValue = "Newsleaf Article";
        else if (getIntent().hasExtra("isFullRead") && getIntent().getBooleanExtra("isFullRead", false))
            returnValue = "Deeplink free";
        return returnValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the flags make the activity full
        // screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_article_video);
        try {
            startPosition = getIntent().getExtras().getInt("position", 0);
            articles = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("articlemodel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database is opened for reading first and falls back to a writable open only when
        // that handle is not open.
        userStore = new MagazineDao(this);
        if (!userStore.openDatabase().isOpen())
            userStore.openWritableDatabase();

        userDetails = userStore.getUserDetails();

        // The tapped article's id is kept before filtering because positions shift once non-video
        // entries are dropped. Example: articles [A aType "1", B aType "0", C aType "1"] with
        // position 2 gives C's id, videoArticles [A, C], and startPosition becomes 1.
        String articleId = articles.get(startPosition).getArtid();
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getaType().equals("1")) {
                videoArticles.add(articles.get(i));
            }
        }

        for (int i = 0; i < videoArticles.size(); i++) {
            if (videoArticles.get(i).getArtid().equals(articleId)) {
                startPosition = i;
                break;
            }
        }

        // The adapter is attached before setCurrentItem so the pager has pages to jump to.
        videoPager = (VideoVerticalPager) findViewById(R.id.article_vertical_pager);
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        videoPager.setAdapter(pagerAdapter);

        videoPager.setCurrentItem(startPosition);
        videoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pauses the previous page, resumes the selected one and pauses the next, so only
                // the visible video plays. getFragment returns null for a position the adapter has
                // not created yet, hence the null checks.
                if (position - 1 >= 0) {
                    ArticleVideoFragment fragByTag = pagerAdapter.getFragment(position - 1);
                    if (fragByTag != null) {
                        fragByTag.pauseVideo();
                    }
                }

                ArticleVideoFragment fragByTag = pagerAdapter.getFragment(position);
                if (fragByTag != null) {
                    fragByTag.setActivePosition(position);
                    fragByTag.resumeVideo();
                }

                if (position + 1 < videoArticles.size()) {
                    ArticleVideoFragment fragByTagNext = pagerAdapter.getFragment(position + 1);
                    if (fragByTagNext != null) {
                        fragByTagNext.pauseVideo();
                    }
                }
                // Every selection queues a record, including returning to an earlier page, so one
                // article can appear several times in readerList.
                recordRead(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setCurrentItem ran before the listener was added, so the first page never reaches
        // onPageSelected and its read is queued here.
        recordRead(startPosition);
        // readLogger is used only in onPause, so creating it after the first recordRead is enough.
        readLogger = new AnalyticsTracker(ArticleVideoActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is sent when no page was recorded since the last pause.
        if (readerList != null && readerList.size() > 0) {
            MagazineDao dao = new MagazineDao(ArticleVideoActivity.this);
            if (!dao.openDatabase().isOpen())
                dao.openWritableDatabase();

            UserDetails userDetails = dao.getUserDetails();
            // These defaults are sent when the stored user lacks a value; an empty user id or "0"
            // keeps the "0" default.
            String userId = "0", storeId = "4", deviceId = "0", deviceType = "Mobile",
                    countryId = "US", gender = "0", year = "0";
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0"))
                userId = userDetails.getUserID();
            if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty())
                storeId = userDetails.getStoreID();
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // A screen_type resource of "1" gives Mobile; any other value gives Tablet.
            deviceType = ArticleVideoActivity.this.getResources().getString(R.string.screen_type).equalsIgnoreCase("1") ? "Mobile" : "Tablet";

            if (userDetails != null && userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty())
                countryId = userDetails.getCountry_Code();
            if (userDetails != null && userDetails.getGender() != null && !userDetails.getGender().isEmpty())
                gender = userDetails.getGender();
            if (userDetails != null && userDetails.getYear() != null && !userDetails.getYear().isEmpty())
                year = userDetails.getYear();

            for (int i = 0; i < readerList.size(); i++) {
                KinesisArticleReader readingObject = readerList.get(i);

                int numOfFlips = PreferenceHelper.getInstance(ArticleVideoActivity.this).getInt(readingObject.getArticleid());
                readingObject.setNumofflips("" + numOfFlips);
                // Datetime is taken before duration is overwritten, because at this point duration
                // still holds the start timestamp; it is stored in seconds.
                readingObject.setDatetime((readingObject.getDuration() / 1000) + "");
                // duration becomes the time spent on the article, in hundredths of a second
                if (i != readerList.size() - 1) {

                    // Every record except the last uses the gap to the next record's start, and
                    // the last runs until now. Dividing milliseconds by 10 gives hundredths of a
                    // second. Example: starts at 1,000,000 and 1,012,345 ms give 12345 / 10 =
                    // 1234.
                    long duration = (readerList.get(i + 1).getDuration() - readingObject.getDuration()) / 10;
                    readingObject.setDuration(duration);
                } else {
                    long duration = (System.currentTimeMillis() - readingObject.getDuration()) / 10;
                    readingObject.setDuration(duration);
                }

                // Only watch times under 30000 hundredths (300 seconds) are reported; longer ones
                // are dropped.
                if (readingObject.getDuration() < 30000) {
                    String pageDuration = "" + readingObject.getDuration();
                    // At least three digits are needed, meaning 1.00 second or more, so shorter
                    // reads are not sent. Continuing the example, "1234" becomes "12.34".
                    if (pageDuration.length() > 2) {
                        // seconds with two decimals
                        String time = pageDuration.substring(0, pageDuration.length() - 2) + "." + pageDuration.substring(pageDuration.length() - 2, pageDuration.length());
                        readLogger.sendArticleReadEvent(readingObject.getArticleid(), userId, readingObject.getMid(), readingObject.getIssid(), storeId, deviceId, readingObject.getCatid(), readingObject.getReadtype(),
                                time, readingObject.getNumofpages(), readingObject.getNumofflips(), deviceType, "Android", readingObject.getDatetime(), readingObject.getDate(), readingObject.getMonth(),
                                readingObject.getYear(), countryId, gender, year, "0");

                        HashMap<String, Object> props = new HashMap<>();
                        props.put("MagazineID", readingObject.getMid());
                        props.put("ArticleID", readingObject.getArticleid());
                        props.put("IssueID", readingObject.getIssid());
                        props.put("Read Type", getReadType(readingObject.getMid()));
                        props.put("OS", "Android");
                        props.put("App", "Newsleaf");
                        props.put("Category", readingObject.getCatid());
                        props.put("Article Type", "Video");
                        // Read Time is truncated to whole seconds, giving 12 for "12.34".
                        props.put("Read Time", (int) Double.parseDouble(time));
                        AppUtils.trackArticleRead(ArticleVideoActivity.this, props);
                    }
                }
            }
            // Cleared so the next pause does not resend these records.
            readerList.clear();
        }
    }


    /**
     * Advances to the next page when a video ends, which runs onPageSelected and queues that
     * page's read. The last page and a finishing activity stay where they are.
     */
    @Override
    public void onVideoCompleted(int position) {
        if (!isFinishing()) {
            if (position + 1 < videoArticles.size())
                videoPager.setCurrentItem(position + 1);
        }
    }

    /**
     * Stores every fragment it creates in fragmentMap, keyed by page position. An entry is
     * replaced when its position is created again, and no entry is ever removed.
     */
    private class VideoPagerAdapter extends FragmentStatePagerAdapter {
        HashMap<Integer, ArticleVideoFragment> fragmentMap = new HashMap<>();

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return videoArticles.size();
        }

        @Override
        public Fragment getItem(int pos) {
            // Each page is built from the url, title and short_desc of videoArticles[pos].
            ArticleVideoFragment fragment = ArticleVideoFragment.newInstance(pos, videoArticles.get(pos).getUrl(), videoArticles.get(pos).getTitle(), videoArticles.get(pos).getShort_desc());
            fragmentMap.put(pos, fragment);
            // Only the first fragment created is given startPosition here; later fragments get
            // their active position from onPageSelected.
            if (firstLoad) {
                fragment.setActivePosition(startPosition);
                firstLoad = false;
            }
            return fragment;
        }

        public ArticleVideoFragment getFragment(int pos) {
            return fragmentMap.get(pos);
        }
    }

}
