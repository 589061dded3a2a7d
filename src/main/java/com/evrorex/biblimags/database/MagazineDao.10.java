package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evrorex.biblimags.store.StoreKeys;
import com.evrorex.biblimags.models.AdvertisementPage;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.DifferentialPrice;
import com.evrorex.biblimags.models.Formats;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.GetMagazineSeiSample;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.utils.PreferenceHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data access for the local catalogue tables. Every public method is synchronized on this
 * instance, so calls through the same object run one at a time against db.
 */
public class MagazineDao {

    private SQLiteDatabase db;
    private static DatabaseHelper dbHelper;
    private static Context appContext;

    /**
     * Returns one entry per matching issue and format row, newest editionPublished first. A
     * non-empty editionId selects that single edition and supplement is ignored. An empty
     * editionId selects every issue of magId whose isSpecialIssue equals supplement. Any failure
     * while reading rows ends the loop and returns the entries collected up to that point.
     */
    public synchronized ArrayList<Issues> getIssues(String magId, String supplement, String editionId) {
        Cursor cursor;
        ArrayList<Issues> magIssuesList = new ArrayList<Issues>();
        // An empty editionId means list mode: filter by the special-issue flag instead of by
        // edition.
        if (!editionId.equalsIgnoreCase("")) {

            // The inner joins drop any issue that has no formats_table row or no
            // download_per_table row. The table of contents is a left join, so isTocAvailable is
            // null when no row exists there. An issue with several format rows comes back once per
            // format.
            String sql = "SELECT issues_table.editionId,issues_table.editionName,issues_table.editionDescription,"
                    + "issues_table.editionImage,issues_table.highRes,issues_table.editionPublished,"
                    + "issues_table.numberofSupplements,issues_table.is_portrait,issues_table.is_lndscape,"
                    + "issues_table.is_sharing,issues_table.isPreviewAvailable,issues_table.ismagfly,"
                    + "issues_table.editionPriceIdentifier,issues_table.editionPrice,issues_table.isSpecialIssue,"
                    + "issues_table.diffPrice,issues_table.advPages,issue_toc_easy_read.isTocAvailable,"
                    + "download_per_table.download_per,formats_table.format_type,formats_table.path,"
                    + "formats_table.number_pages,formats_table.preview,formats_table.version,formats_table.minversion,"
                    + "formats_table.is_rht_lft,formats_table.issthree,formats_table.is_sei,formats_table.bucketname,"
                    + "formats_table.enc_pwd,formats_table.strPreviewPath"
                    + " FROM issues_table INNER JOIN formats_table ON issues_table.editionId = formats_table.edition_id"
                    + " INNER JOIN download_per_table ON issues_table.editionId = download_per_table.edition_id"
                    + " LEFT JOIN issue_toc_easy_read on issues_table.editionId = issue_toc_easy_read.editionId"
                    + " WHERE issues_table.magazineId =? AND issues_table.editionId =?";

            cursor = db.rawQuery(sql, new String[]{magId, editionId});

        } else {

            String sql = "SELECT issues_table.editionId,issues_table.editionName,issues_table.editionDescription,"
                    + "issues_table.editionImage,issues_table.highRes,issues_table.editionPublished,"
                    + "issues_table.numberofSupplements,issues_table.is_portrait,issues_table.is_lndscape,"
                    + "issues_table.is_sharing,issues_table.isPreviewAvailable,issues_table.ismagfly,"
                    + "issues_table.editionPriceIdentifier,issues_table.editionPrice,issues_table.isSpecialIssue,"
                    + "issues_table.diffPrice,issues_table.advPages,issue_toc_easy_read.isTocAvailable,"
                    + "download_per_table.download_per,formats_table.format_type,formats_table.path,"
                    + "formats_table.number_pages,formats_table.preview,formats_table.version,formats_table.minversion,"
                    + "formats_table.is_rht_lft,formats_table.issthree,formats_table.is_sei,formats_table.bucketname,"
                    + "formats_table.enc_pwd,formats_table.strPreviewPath"
                    + " FROM issues_table INNER JOIN formats_table ON issues_table.editionId = formats_table.edition_id"
                    + " INNER JOIN download_per_table ON issues_table.editionId = download_per_table.edition_id"
                    + " LEFT JOIN issue_toc_easy_read on issues_table.editionId = issue_toc_easy_read.editionId"
                    + " WHERE issues_table.magazineId =? AND issues_table.isSpecialIssue =?";
            cursor = db.rawQuery(sql, new String[]{magId, supplement});
        }
        // The cursor is opened before this try, so a failing rawQuery is not caught here and
        // propagates to the caller.
        try {
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    // Each row builds a fresh Issues object holding exactly one Formats, taken
                    // from the joined columns of that row.
                    ArrayList<Formats> formats = new ArrayList<>();
                    ArrayList<AdvertisementPage> advPages = new ArrayList<>();
                    ArrayList<DifferentialPrice> diffPrices = new ArrayList<>();
                    Issues issues = new Issues();
                    Formats format = new Formats();
                    issues.setEditionId(cursor.getString(cursor.getColumnIndex("editionId")));
                    issues.setEditionName(cursor.getString(cursor.getColumnIndex("editionName")));
                    issues.setEditionDescription(cursor.getString(cursor.getColumnIndex("editionDescription")));
                    issues.setEditionImage(cursor.getString(cursor.getColumnIndex("editionImage")));
                    issues.setHighRes(cursor.getString(cursor.getColumnIndex("highRes")));
                    issues.setEditionPublished(cursor.getString(cursor.getColumnIndex("editionPublished")));
                    issues.setNumberofSupplements(cursor.getString(cursor.getColumnIndex("numberofSupplements")));
                    issues.setIs_portrait(cursor.getString(cursor.getColumnIndex("is_portrait")));
                    issues.setIs_lndscape(cursor.getString(cursor.getColumnIndex("is_lndscape")));
                    issues.setIs_sharing(cursor.getString(cursor.getColumnIndex("is_sharing")));
                    issues.setIsPreviewAvailable(cursor.getString(cursor.getColumnIndex("isPreviewAvailable")));
                    issues.setIsmagfly(cursor.getString(cursor.getColumnIndex("ismagfly")));
                    issues.setEditionPriceIdentifier(cursor.getString(cursor.getColumnIndex("editionPriceIdentifier")));
                    issues.setEditionPrice(cursor.getString(cursor.getColumnIndex("editionPrice")));
                    issues.setIsSpecialIssue(cursor.getString(cursor.getColumnIndex("isSpecialIssue")));
                    issues.setIs_tocAvailable(cursor.getString(cursor.getColumnIndex("isTocAvailable")));
                    issues.setDownnloadPercentage(cursor.getString(cursor.getColumnIndex("download_per")));
                    format.setFormat_type(cursor.getString(cursor.getColumnIndex("format_type")));
                    format.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    format.setNumber_pages(cursor.getString(cursor.getColumnIndex("number_pages")));
                    format.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
                    format.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                    format.setMinversion(cursor.getString(cursor.getColumnIndex("minversion")));
                    format.setIs_rht_lft(cursor.getString(cursor.getColumnIndex("is_rht_lft")));
                    format.setIssthree(cursor.getString(cursor.getColumnIndex("issthree")));
                    format.setIs_sei(cursor.getString(cursor.getColumnIndex("is_sei")));
                    format.setBucketname(cursor.getString(cursor.getColumnIndex("bucketname")));
                    format.setEnc_pwd(cursor.getString(cursor.getColumnIndex("enc_pwd")));
                    format.setStrPreviewPath(cursor.getString(cursor.getColumnIndex("strPreviewPath")));
                    String advertisementPages = cursor.getString(cursor.getColumnIndex("advPages"));

                    // Pages are separated by " :#", fields within a page by ";#"
                    if (!advertisementPages.equals("")) {
                        String[] st = advertisementPages.split(" :#");
                        for (int k = 0; k < (st.length); k++) {
                            AdvertisementPage advertisementPage = new AdvertisementPage();
                            String[] item = st[k].split(";#");
                            advertisementPage.setTitle("" + item[0].trim());
                            advertisementPage.setPage("" + item[1].trim());
                            advertisementPage.setUrl("" + item[2].trim());
                            advertisementPage.setPagetype("" + item[3].trim());
                            advPages.add(advertisementPage);
                        }
                        // Both branches set a list, so getAdvPages is never left unset. An empty
                        // column gives an empty list.
                        issues.setAdvPages(advPages);
                    } else {
                        issues.setAdvPages(advPages);
                    }
                    String diffPriceDetails = cursor.getString(cursor.getColumnIndex("diffPrice"));

                    if (!diffPriceDetails.equals("")) {
                        // Same encoding as advPages, with four fields per entry: origin, currency
                        // code, country code, price. For example "a;#USD;#US;#1.99" gives one
                        // price.
                        String[] diffs = diffPriceDetails.split(" :#");
                        for (int k = 0; k < (diffs.length); k++) {
                            DifferentialPrice differentialPrice = new DifferentialPrice();
                            String[] diff = diffs[k].split(";#");
                            differentialPrice.setOrigin("" + diff[0].trim());
                            differentialPrice.setCurrencycode("" + diff[1].trim());
                            differentialPrice.setCountrycode("" + diff[2].trim());
                            differentialPrice.setPrice("" + diff[3].trim());
                            diffPrices.add(differentialPrice);
                        }
                        issues.setDiffPrice(diffPrices);
                    } else {
                        issues.setDiffPrice(diffPrices);
                    }
                    formats.add(format);
                    issues.setFormats(formats);

                    // Rows with an empty editionId are read but not returned.
                    if (!issues.getEditionId().equals("")) {
                        magIssuesList.add(issues);
                    }
                } while (cursor.moveToNext());
                if (magIssuesList.size() > 0) {
                    // Newest published issue first
                    Collections.sort(magIssuesList, new Comparator<Issues>() {
                        @Override
                        public int compare(Issues issues, Issues t1) {
                            Long a = Long.parseLong(issues.getEditionPublished());
                            Long b = Long.parseLong(t1.getEditionPublished());
                            return b.compareTo(a);
                        }
                    });
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return magIssuesList;
    }

    /**
     * Upserts each store into the country table, keyed on STORE_ID: an existing row is updated,
     * otherwise a new one is inserted. The first exception stops the loop, so stores after it are
     * not saved. Stores written before the failure stay, because no transaction is used.
     */
    public synchronized void saveStores(List<Stores> storesList) {
        Cursor cursor = null;
        try {
            for (int i = 0; i < storesList.size(); i++) {
                String[] selectionArgs = new String[]{String.valueOf(storesList.get(i).getStore_id())};
                // The query only tests whether a row exists. Its columns are not read.
                cursor = db.query("country", null, StoreKeys.STORE_ID + "=?", selectionArgs, null, null, null, null);
                ContentValues values = new ContentValues();
                values.put(StoreKeys.STORE_ID, storesList.get(i).getStore_id());
                values.put(StoreKeys.STORE_NAME, storesList.get(i).getStore_name());
                values.put(StoreKeys.COUNTRY_CODE, storesList.get(i).getCountry_code());
                values.put(StoreKeys.FLAG, storesList.get(i).getFlag());
                if (cursor.moveToFirst()) {
                    db.update("country", values, StoreKeys.STORE_ID + "=?", selectionArgs);
                } else {
                    // insertOrThrow raises on a constraint failure, which reaches the catch below
                    // and ends the loop.
                    db.insertOrThrow("country", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void clearGoldMagazineCount() {
        db.delete("gold_magazine_count", null, null);
    }

    /**
     * Returns every metadata row for magazineId, usually zero or one. Text fields are trimmed. A
     * read error returns only the rows collected so far.
     */
    public synchronized ArrayList<GetMagazineData> getMagazineMetadata(String magazineId) {
        ArrayList<GetMagazineData> getmagmetadata_list_db = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM magazine_metadata_table WHERE magazineid = ?";
            cursor = db.rawQuery(sql, new String[]{magazineId});
            if (cursor.moveToFirst()) {
                do {
                    // All 24 constructor fields start as "". Fields that are not set below keep
                    // that value.
                    GetMagazineData data = new GetMagazineData("", "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "", "");
                    data.setMag_Name("" + cursor.getString(cursor.getColumnIndex("magazineName")).trim());
                    data.setMag_description("" + cursor.getString(cursor.getColumnIndex("magazineDescription")).trim());
                    data.setMag_Notes("" + cursor.getString(cursor.getColumnIndex("notes")).trim());
                    data.setIsCouponAvailable("" + cursor.getString(cursor.getColumnIndex("isCouponAvailable")).trim());
                    data.setIsSpecialIssueAvailable("" + cursor.getString(cursor.getColumnIndex("isSpecialEditionAvailable")).trim());
                    data.setPublisherName("" + cursor.getString(cursor.getColumnIndex("publisherName")).trim());
                    data.setMagLanguage("" + cursor.getString(cursor.getColumnIndex("magazine_language")).trim());
                    data.setMagCountry("" + cursor.getString(cursor.getColumnIndex("country")).trim());
                    // A missing or empty versionNumber is reported as "1.0".
                    if (cursor.getString(cursor.getColumnIndex("versionNumber")) != null && !cursor.getString(cursor.getColumnIndex("versionNumber")).equals(""))
                        data.setMag_Meta_Version_No_LDB("" + cursor.getString(cursor.getColumnIndex("versionNumber")).trim());
                    else
                        data.setMag_Meta_Version_No_LDB("1.0");
                    data.setIsSubAvailable("" + cursor.getString(cursor.getColumnIndex("isSubscriptionAvailable")).trim());
                    data.setNewsFeedId("" + cursor.getString(cursor.getColumnIndex("newsFeedId")).trim());
                    data.setGeoBlock(cursor.getString(cursor.getColumnIndex("geoblock")));
                    data.setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));
                    data.setPcat(cursor.getString(cursor.getColumnIndex("pcat")));
                    data.setScat(cursor.getString(cursor.getColumnIndex("scat")));
                    data.setIsAdsupported("" + cursor.getString(cursor.getColumnIndex("isAdsupported")));
                    data.setRelatedMagazines(cursor.getString(cursor.getColumnIndex("relatedMagazines")));
                    data.setLangCode(cursor.getString(cursor.getColumnIndex("langCode")));
                    data.setOriginCode(cursor.getString(cursor.getColumnIndex("originCode")));
                    data.setPubId(cursor.getString(cursor.getColumnIndex("pubId")));
                    data.setBlockedPages(cursor.getString(cursor.getColumnIndex("blockedPages")));
                    data.setPageFrequency(cursor.getString(cursor.getColumnIndex("pageFrequency")));
                    data.setIsArticleAvailable(cursor.getString(cursor.getColumnIndex("isArticleAvailable")));
                    data.setIsGold(cursor.getString(cursor.getColumnIndex("isGold")));
                    getmagmetadata_list_db.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getmagmetadata_list_db;
    }

    /**
     * Replaces the newspaper banner table with the given list. The table is wiped only when the
     * list is non-empty, so a null or empty list leaves the stored banners untouched.
     */
    public synchronized void saveBanners2(List<Banners> banners, String itemType, String storeId) {
        Cursor cursor;
        if (banners != null && banners.size() > 0)
            db.delete("newspaper_banners_table", null, null);
        try {
            if (banners != null && banners.size() > 0) {
                for (int i = 0; i < banners.size(); i++) {
                    try {
                        String[] selectionArgs = new String[]{String.valueOf(banners.get(i).getBan_id())};
                        // After the wipe, this finds a row only when the same ban_id appeared
                        // earlier in this list. In that case the later entry overwrites the
                        // earlier one.
                        cursor = db.query(true, "newspaper_banners_table", null, "ban_id" + "=?",
                                selectionArgs, null, null, null, null);
                        ContentValues values = new ContentValues();
                        values.put("ban_id", banners.get(i).getBan_id());
                        values.put("name", banners.get(i).getName());
                        values.put("image", banners.get(i).getImage());
                        values.put("unit_id", banners.get(i).getUnit_id());
                        values.put("type", banners.get(i).getType());
                        values.put("start_date", banners.get(i).getStart_date());
                        values.put("end_date", banners.get(i).getEnd_date());
                        // Each banner has its own try, so one failing banner is skipped and the
                        // rest are still written.
                        try {
                            values.put("item_type", itemType);
                            values.put("age_rating", banners.get(i).getAge_rating());
                            values.put("store_id", storeId);
                            values.put("device", banners.get(i).getDevice());
                            if (cursor.moveToFirst()) {
                                db.update("newspaper_banners_table", values, "ban_id" + "=?", selectionArgs);
                            } else {
                                db.insert("newspaper_banners_table", null, values);
                            }
                            if (cursor != null && !cursor.isClosed())
                                cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearPurchasedArticles() {
        db.delete("purchased_article_table", null, null);
    }

    /**
     * Looks up rows whose edition_id equals the given magazineId and returns their edition id, fp
     * and pw. An empty list means none matched or the query failed.
     */
    public synchronized ArrayList<GetMagazineSeiSample> getMagazineSeiSamples(String magazineId) throws SQLiteException {
        Cursor cursor = null;
        ArrayList<GetMagazineSeiSample> sampleList = new ArrayList<>();

        try {

            cursor = db.query(true, "Magazine_Sei", null, "edition_id" + "=?",
                    new String[]{String.valueOf(magazineId)}, null, null, null, null);
            if (cursor.moveToFirst()) {

                do {
                    GetMagazineSeiSample sample = new GetMagazineSeiSample();
                    sample.setEdition_id(cursor.getString(cursor.getColumnIndex("edition_id")));
                    sample.setFp(cursor.getString(cursor.getColumnIndex("sei_fp")));
                    sample.setPw(cursor.getString(cursor.getColumnIndex("sei_pw")));
                    sampleList.add(sample);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return sampleList;
    }

    /**
     * Upserts the issue version for one magazine. magazineId is added to the values only on
     * insert, because an update keeps the existing key.
     */
    public synchronized void saveIssueVersion(String magId, String issueVersion) {
        Cursor cursor = null;
        try {
            cursor = db.query("issueversion_table", null, "magazineId=?", new String[]{magId}, null, null, null);
            ContentValues values = new ContentValues();
            values.put("issueVersion", issueVersion);
            if (cursor.moveToFirst()) {

                db.update("issueversion_table", values, "magazineId=?", new String[]{magId});
            } else {
                values.put("magazineId", magId);
                db.insert("issueversion_table", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public synchronized void clearBanners() {
        db.delete("banners_table", null, null);
    }

    /**
     * Lists magazines whose numeric age_rate is no higher than ar, ordered by numeric mag_tpc,
     * highest first. Rows with and_lst_iss_date equal to 0 are left out.
     */
    public synchronized ArrayList<Magazines> getMagazines(String ar) {
        String ar_new = ar;
        ArrayList<Magazines> mag_list = new ArrayList<>();

        // An empty rating falls back to 8 as the age limit.
        if (ar.equals(""))
            ar_new = "8";

        // Both sides are CAST to INTEGER so that, for example, "10" compares above "8". As text,
        // "10" would sort before "8".
        String sql = "SELECT * FROM magazine_table WHERE  CAST (age_rate AS INTEGER)" + "<=" + "CAST (? AS INTEGER)" + " AND and_lst_iss_date!=0 ORDER BY CAST (mag_tpc AS INTEGER) DESC";

        // This method has no try. Query or read errors propagate to the caller.
        Cursor cursor = db.rawQuery(sql, new String[]{ar_new});
        if (cursor.moveToFirst()) {
            do {
                Magazines mag = new Magazines();
                mag.setMg(cursor.getString(cursor.getColumnIndex("mag_name")));
                mag.setAn_lmi(cursor.getString(cursor.getColumnIndex("and_lst_mag_img")));
                mag.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                mag.setTpc(cursor.getString(cursor.getColumnIndex("mag_tpc")));
                mag.setAr(cursor.getString(cursor.getColumnIndex("age_rate")));
                mag_list.add(mag);
            } while (cursor.moveToNext());
        }


        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return mag_list;
    }

    /**
     * Returns true when smart_reading_table has a row for magazineId. Otherwise the result is true
     * only when magazineId is "Article" and the stored smartzone_valdity lies in the future.
     * Errors return false.
     */
    public synchronized boolean isSmartReadingAvailable(String magazine_article, String magazineId) {
        boolean isSmartReadingAvailable = false;
        Cursor cursor = null;

        try {
            cursor = db.query(true, "smart_reading_table", null, "magazineid" + "=?",
                    new String[]{magazineId}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                isSmartReadingAvailable = true;
            else if (magazineId.equals("Article")) {
                // Whole seconds since the epoch, so this matches validity stored in seconds. For
                // example, 1700000000500 ms becomes 1700000000.
                long curTimeStamp = System.currentTimeMillis() / 1000;
                long validity = (PreferenceHelper.getInstance(appContext).getLong("smartzone_valdity"));

                if (validity > curTimeStamp)
                    isSmartReadingAvailable = true;
                else
                    isSmartReadingAvailable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return isSmartReadingAvailable;
    }

    public synchronized void clearBookFavorites() {
        db.delete("book_favorite_table", null, null);
    }
}
