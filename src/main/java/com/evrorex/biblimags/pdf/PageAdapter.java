/*
 * Supplies the reader's page views. getView maps an adapter position to an entry in the pages list
 * and to a PDF page number, then returns a view that depends on the entry. Entries whose page
 * number is empty are ads or interactive items, shown as an ad PDF, a local HTML bundle, a URL or
 * a script in a web view. All other entries are PDF pages rendered through the shared PdfiumCore.
 * In preview mode an extra subscribe page, or a spread that is half PDF and half subscribe, is
 * added to the sequence. Each call reads the host activity's viewMode, autoAdvance, isPreview,
 * pageCount and isRightToLeft, and getCount must agree with the mapping getView uses.
 */
package com.evrorex.biblimags.pdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.evrorex.biblimags.models.Interactive;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;

public class PageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Set from outside. When true, the next zip ad page clears its web view instead of loading it,
     * and the flag is reset so the following call loads normally.
     */
    public boolean reloadPending = false;
    private ArrayList<PageEntry> pages;
    private boolean adPage = false;
    private boolean premium = false;
    /**
     * Written by getView and passed to bindPage and setPageTempImage. In spread mode it is the
     * spread number, one lower when the first entry is an ad.
     */
    private int pageIndex;
    private String filePath;
    private String fileName;
    private String type = "";
    private Interactive interactive;
    private PDFActivity activity = null;
    private String docId = "";
    private String source = "";
    private int pageOffset;
    private String baseDir;
    private String pdfFile;
    /**
     * Copy of the position of the current getView call, compared against ReaderView.currentIndex.
     */
    private int position;
    private String subscribeUrl = "";
    private String subscribeTitle = "";
    private String userId = "";
    private String subscribeLabel = "";
    private PdfiumCore pdfium;
    /**
     * displayWidth and displayHeight are measured again for each preview spread. screenWidth and
     * screenHeight are measured once and cached, with zero meaning not yet measured.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public PageAdapter(Context context, final PdfiumCore pdfium,
                       String baseDir, final ArrayList<PageEntry> pages, int pageOffset, final String docId, String source, String pdfFile,
                       String subscribeUrl, String subscribeTitle, String subscribeLabel, boolean premium, String userId) {
        this.context = context;
        // The context must be a PDFActivity, since the cast throws otherwise. The view mode and
        // preview state are read from it on every call.
        activity = (PDFActivity) context;
        this.pageOffset = pageOffset;
        this.baseDir = baseDir;
        this.pages = pages;
        this.docId = docId;
        this.source = source;
        this.pdfFile = pdfFile;
        this.subscribeUrl = subscribeUrl;
        this.subscribeTitle = subscribeTitle;
        this.subscribeLabel = subscribeLabel;
        this.userId = userId;
        this.pdfium = pdfium;
        this.premium = premium;
    }

    /**
     * Changes both how spread positions map to entries and the number of spreads getCount reports.
     */
    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    @Override
    public int getCount() {

        // Single mode (viewMode 1, or 2 with autoAdvance) has one position per entry, plus a
        // trailing subscribe page in preview. Otherwise positions are spreads: pageCount 10 and
        // pageOffset 1 give 10/2 + 1 + 1 = 7 positions, the last being the closing page.
        return (activity.viewMode == 1 || (activity.viewMode == 2 && activity.autoAdvance)) ? activity.isPreview ? pages.size() + 1 : pages.size() : activity.pageCount/2 + pageOffset + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These fields are shared across calls, so they are cleared first. A value left over from
        // an ad position would otherwise turn a PDF page into an ad.
        type = "";
        adPage = false;
        interactive = null;
        // index into the page list
        int pageIdx;
        // page number inside the PDF document
        int pageNumber;
        this.position = position;

        if (activity.viewMode == 1 || (activity.viewMode == 2 && activity.autoAdvance)) {
            // Positions beyond pages.size() are clamped to the last entry.
            pageIdx = position > pages.size() ? pages.size() - 1 : position;
            this.pageIndex = pageIdx;
            try {
                // In preview the final position is the subscribe page, which has no entry, so it
                // gets page number 0.
                if (!activity.isPreview || position != getCount() - 1) {
                    if (!pages.get(pageIdx).getPageNumber().equals("")) {
                        pageNumber = Integer.parseInt(pages.get(pageIdx).getPageNumber());
                    } else {
                        adPage = true;
                        filePath = pages.get(pageIdx).getPath();
                        fileName = pages.get(pageIdx).getTitle();
                        type = pages.get(pageIdx).getType();
                        pageNumber = 0;
                    }
                } else {
                    pageNumber = 0;
                }
            } catch (Exception e) {
                // A page number that is not an integer, or an index outside the list, falls back
                // to page 0 instead of failing the view.
                e.printStackTrace();
                pageNumber = 0;
            }
        } else {
            // Spread mode: position 0 is the single opening page, taken from the first entry.
            if (position == 0) {
                if (pages.get(0).getPageNumber().isEmpty()) {
                    adPage = true;
                    filePath = pages.get(0).getPath();
                    type = pages.get(0).getType();
                    fileName = pages.get(0).getTitle();
                    pageIdx = 0;
                    pageNumber = 0;
                } else {
                    this.pageIndex = 0;
                    pageNumber = Integer.parseInt(pages.get(0).getPageNumber());
                    pageIdx = 0;
                }
            } else if (position != activity.pageCount/2 + pageOffset) {
                int skip = 0;

                // With an offset, ad entries (empty page number) before the spread are counted so
                // they are not treated as PDF pages. The loop bound shrinks as skip grows: for
                // position 2 with an ad at index 0, the bound drops from 3 to 2 and the spread
                // starts at index 2 instead of 3.
                if (pageOffset != 0) {
                    for (int i = 0; i < (position * 2) - 1 - skip; i++) {
                        try {
                            if (pages.get(i).getPageNumber().equals("")) {
                                skip++;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A leading ad takes position 0, so the page index given to the page view is one
                // less than the position.
                if (pages.get(0).getPageNumber().isEmpty()) {
                    this.pageIndex = position - 1;
                } else {
                    this.pageIndex = position;
                }

                // Right after a leading ad, the first spread starts at entry 1.
                if (position == 1 && pages.get(0).getPageNumber().isEmpty()) {
                    pageIdx = 1;
                } else {
                    // Each spread covers two entries after the single opening page, so spread n
                    // starts at 2n-1 minus the skipped ads. Past the end it is clamped to the last
                    // entry.
                    pageIdx = (position * 2) - 1 - skip;
                    if (pageIdx >= pages.size()) {
                        pageIdx = pages.size() - 1;
                    }
                }
                if (pages.get(pageIdx).getPageNumber().equals("")) {
                    adPage = true;
                    filePath = pages.get(pageIdx).getPath();
                    type = pages.get(pageIdx).getType();
                    fileName = pages.get(pageIdx).getTitle();
                    pageNumber = 0;
                } else {
                    pageNumber = Integer.parseInt(pages.get(pageIdx).getPageNumber());
                }
            } else {
                // The closing position shows the last entry, as an ad if its page number is empty.
                if (pages.get(pages.size() - 1).getPageNumber().isEmpty()) {
                    adPage = true;
                    pageIdx = pages.size() - 1;
                    filePath = pages.get(pageIdx).getPath();
                    type = pages.get(pageIdx).getType();
                    fileName = pages.get(pageIdx).getTitle();
                    pageNumber = 0;
                } else {
                    pageNumber = Integer.parseInt(pages.get(pages.size() - 1).getPageNumber());
                    pageIdx = 0;
                }
            }
        }

        if (adPage) {
            // adpdf ads render from a PDF through the ad page view; every other ad type goes
            // through a web view.
            if (type.equals("adpdf")) {
                String adPath = EvrorexApp.storagePath + "/" + "ads";
                String imageName = pages.get(pageIdx).getImageName();
                Interactive interactive = pages.get(pageIdx).getInteractive();
                // convertView is reused only if it is already the matching view type. Otherwise a
                // new view sized to the parent is built.
                AdPageView pageView = (convertView != null && convertView instanceof AdPDFPageView)
                        ? (AdPDFPageView) convertView :
                        new AdPDFPageView(context, pdfium,
                                new Point(parent.getWidth(), parent.getHeight()), docId, imageName, interactive);
                pageView.resetAdPage();
                // Temporary images are set only for the current position and its two neighbours.
                if (this.position == ReaderView.currentIndex
                        || this.position == (ReaderView.currentIndex + 1)
                        || this.position == (ReaderView.currentIndex - 1)) {
                    pageView.setPageTempImage(adPath, imageName);
                }
                return pageView;
            } else {
                WebPageView pageView00;
                pageView00 = (convertView != null
                        && convertView instanceof WebPageView)
                        ? (WebPageView) convertView
                        : new WebPageView(context, parent);
                // The web view is reset and blanked before its new content is chosen, so a reused
                // view does not keep the previous ad's page.
                pageView00.resetWebPage();
                pageView00.setPage("0", null);

                if (type.equals("zip")) {
                    File js;
                    interactive = pages.get(pageIdx).getInteractive();
                    // Without interactive data the bundle folder is baseDir/ads/ plus the file
                    // name. With it, the folder is storagePath/ads/campid/title, and the title
                    // also becomes the file name.
                    if (interactive == null) {
                        filePath = baseDir + "/ads/" + fileName;
                        js = new File(filePath);
                    } else {
                        filePath = EvrorexApp.storagePath + "/ads/" + interactive.getCampid() + "/" + interactive.getTitle();
                        js = new File(filePath);
                        fileName = interactive.getTitle();
                    }

                    if (js.exists()) {
                        File file = new File(filePath + "/index.html");
                        if (file.exists()) {
                            // reloadPending makes this one call clear the page instead of loading
                            // it.
                            if (reloadPending) {
                                reloadPending = false;
                                pageView00.clearWebPage();
                                pageView00.setPage("0", null);
                            } else {
                                pageView00.setPage("file://" + filePath + "/index.html", interactive);
                            }
                        } else {
                            // look for index.html one folder deeper
                            for (int i = 0; i < js.list().length; i++) {
                                // Each subfolder that holds an index.html loads it in turn, so
                                // when several match, the last one listed is what remains.
                                File index = new File(filePath + "/" + js.list()[i] + "/index.html");
                                if (index.exists()) {
                                    if (reloadPending) {
                                        reloadPending = false;
                                        pageView00.clearWebPage();
                                        pageView00.setPage("0", null);
                                    } else {
                                        pageView00.setPage("file://" + filePath + "/" + js.list()[i] + "/index.html", interactive);
                                    }
                                }
                            }
                        }
                    }
                } else if (type.equals("url") || type.equals("html")) {
                    // A missing user id becomes "0" and is stored in the field, so the MGZ_USR_ID
                    // placeholder is replaced by "0" rather than by null.
                    if (userId == null || userId.isEmpty()) {
                        userId = "0";
                    }

                    if (filePath.contains("MGZ_USR_ID")) {
                        filePath = filePath.replace("MGZ_USR_ID", userId);
                    }

                    pageView00.setPage(filePath, null);
                } else if (type.equals("script")) {
                    // For script entries the path is passed to runScript instead of being loaded
                    // as a page.
                    pageView00.runScript(filePath);
                }

                return pageView00;
            }
        }

        PDFActivity pdfActivity = (PDFActivity) context;
        boolean singleMode = activity.viewMode == 1 || (activity.viewMode == 2 && activity.autoAdvance);
        // The extra trailing position in left-to-right single-mode preview has no PDF page. It,
        // and any position when isRightToLeft is empty, skips to the subscribe page at the end.
        boolean lastPreviewPage = position == pages.size() && pdfActivity.isPreview && singleMode
                && pdfActivity.isRightToLeft.equalsIgnoreCase("0");

        if (!lastPreviewPage && !pdfActivity.isRightToLeft.equalsIgnoreCase("")) {
            // In right-to-left single-mode preview the subscribe page takes position 0 instead.
            if (position == 0 && pdfActivity.isPreview && singleMode && pdfActivity.isRightToLeft.equalsIgnoreCase("1")) {
                // Screen size is measured once. On API 17 and later the width comes from
                // getRealSize, which includes system decorations, while the height comes from
                // getSize.
                if (screenWidth == 0) {
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    Point point = new Point();
                    if (Build.VERSION.SDK_INT >= 17) {
                        display.getRealSize(size);
                        display.getSize(point);
                        screenWidth = size.x;
                        screenHeight = point.y;
                    } else {
                        display.getSize(point);
                        screenWidth = point.x;
                        screenHeight = point.y;
                    }
                }

                // The subscribe view's label is the first entry's label with its last two
                // characters removed, so that label needs at least two characters.
                SubscribeViewLayout subscribePageView = (convertView != null
                        && convertView instanceof SubscribeViewLayout)
                        ? (SubscribeViewLayout) convertView
                        : new SubscribeViewLayout(context, subscribeUrl, subscribeTitle, subscribeLabel, false, premium, screenWidth, screenHeight, pages.get(0).getLabel().substring(0, pages.get(0).getLabel().length() - 2));
                return subscribePageView;
            }

            // In two-page preview, the last spread puts the PDF page on the left half and the
            // subscribe view on the right half. Both go in a new FrameLayout that is never
            // recycled.
            if ((position == (pages.size() / activity.viewMode) + pageOffset) && pdfActivity.isPreview && activity.viewMode == 2 && !activity.autoAdvance) {
                FrameLayout flDouble = new FrameLayout(context);
                PageView pageViewRight;
                int subScribedPageWidth = 0, subScribedPageHeight = 0;
                Point pageSize;

                // Without a page size from Pdfium, the spread takes the screen size.
                PointF pagePointF = pdfium.getPageSize(pageNumber);
                if (pagePointF == null) {
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    Point point = new Point();
                    if (Build.VERSION.SDK_INT >= 17) {
                        display.getRealSize(size);
                        display.getSize(point);
                        subScribedPageWidth = size.x;
                        subScribedPageHeight = point.y;
                    } else {
                        display.getSize(point);
                        subScribedPageWidth = point.x;
                        subScribedPageHeight = point.y;
                    }
                    new PointF(subScribedPageWidth, subScribedPageHeight);

                    pageSize = new Point(subScribedPageWidth, subScribedPageHeight);
                } else {
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    Point point = new Point();
                    if (Build.VERSION.SDK_INT >= 17) {
                        display.getRealSize(size);
                        display.getSize(point);
                        displayWidth = size.x;
                        displayHeight = point.y;
                    } else {
                        display.getSize(point);
                        displayWidth = point.x;
                        displayHeight = point.y;
                    }

                    // two pages side by side, scaled to fit the display
                    PointF pagePointF2;
                    // The spread is two pages wide and scaled by the smaller of the width and
                    // height ratios. For a 1200x800 display and a 500x700 page, the spread is
                    // 1000x700, the ratios are 1.2 and about 1.143, so zoom is 1.143 and the size
                    // is 1142x800.
                    pagePointF2 = new PointF(pagePointF.x * 2, pagePointF.y);
                    float zoom;
                    if (displayWidth / pagePointF2.x < displayHeight / pagePointF2.y) {
                        zoom = displayWidth / pagePointF2.x;
                    } else {
                        zoom = displayHeight / pagePointF2.y;
                    }

                    pageSize = new Point((int) (pagePointF2.x * zoom), (int) (pagePointF2.y * zoom));
                }

                int subscribedPageTempWidth = pageSize.x;
                int subscribedPageTempHeight = pageSize.y;
                SubscribeViewLayout subscribePageView;
                subscribePageView = new SubscribeViewLayout(context, subscribeUrl, subscribeTitle, subscribeLabel, true, premium, subscribedPageTempWidth, subscribedPageTempHeight, pages.get(0).getLabel().substring(0, pages.get(0).getLabel().length() - 2));

                // Right gravity and half the width place the subscribe view over the right half.
                // The PDF view, added first with half the width, stays on the left.
                FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(subscribedPageTempWidth / 2, subscribedPageTempHeight);
                l.gravity = Gravity.RIGHT;

                pageViewRight = new PDFPageView(context, pdfium,
                        new Point(subscribedPageTempWidth / 2, subscribedPageTempHeight), docId, baseDir,
                        pdfFile, source, pageOffset);

                pageViewRight.bindPage(pageNumber, position, pageIndex, pageOffset);

                if (this.position == ReaderView.currentIndex || this.position == (ReaderView.currentIndex + 1) || this.position == (ReaderView.currentIndex - 1)) {
                    pageViewRight.setPageTempImage(pageNumber, position, pageIndex);
                }
                flDouble.addView(pageViewRight);
                flDouble.addView(subscribePageView, l);
                flDouble.setLayoutParams(new ViewGroup.LayoutParams(subscribedPageTempWidth, subscribedPageTempHeight));

                return flDouble;
            }

            // Ordinary PDF page: a PDFPageView is recycled when possible and bound to the computed
            // page number and index.
            PageView pageView = (convertView != null
                    && convertView instanceof PDFPageView)
                    ? (PDFPageView) convertView
                    : new PDFPageView(context, pdfium,
                    new Point(parent.getWidth(), parent.getHeight()), docId, baseDir, pdfFile, source, pageOffset);

            pageView.bindPage(pageNumber, position, pageIndex, pageOffset);
            if (this.position == ReaderView.currentIndex || this.position == (ReaderView.currentIndex + 1) || this.position == (ReaderView.currentIndex - 1)) {
                pageView.setPageTempImage(pageNumber, position, pageIndex);
            }
            return pageView;
        }

        // Final subscribe page: reached for the trailing preview position, or for any position
        // when isRightToLeft is empty.
        if (screenWidth == 0) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(size);
                display.getSize(point);
                screenWidth = size.x;
                screenHeight = point.y;
            } else {
                display.getSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
            }
        }

        SubscribeViewLayout subscribePageView = (convertView != null
                && convertView instanceof SubscribeViewLayout)
                ? (SubscribeViewLayout) convertView
                : new SubscribeViewLayout(context, subscribeUrl, subscribeTitle, subscribeLabel, false, premium, screenWidth, screenHeight, pages.get(0).getLabel().substring(0, pages.get(0).getLabel().length() - 2));
        return subscribePageView;
    }
}
