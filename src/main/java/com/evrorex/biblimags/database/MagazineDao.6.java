package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evrorex.biblimags.models.DownloadingList;
import com.evrorex.biblimags.models.GetLanguages;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.MagazineMetaDataNew;
import com.evrorex.biblimags.models.Purchases;
import java.util.ArrayList;
import java.util.List;

// Reads and writes the app's local magazine database.
public class MagazineDao {
    private SQLiteDatabase db;

    // Stops at the first failing issue; the remaining issues are not saved.
    public synchronized void saveIssues(String magID, String joint_pack, List<Issues> issues) {
        Cursor editionGet = null;
        Cursor formatsGet = null;
        Cursor percentage = null;
        Cursor percentageForLibraryCat = null;
        Cursor tableContent = null;
        try {
            for (Issues issue : issues) {
                String currentItemId = "1";
                String editionId = issue.getEditionId();

                editionGet = db.query("issues_table", null, "magazineId=? AND itemId=? AND editionId=?", new String[]{magID, currentItemId, editionId}, null, null, null);

                ContentValues values = new ContentValues();
                values.put("magazineId", magID);
                values.put("itemId", currentItemId);
                values.put("isSpecialIssue", joint_pack);
                values.put("editionId", editionId);

                String edi_name = issue.getEditionName();
                values.put("editionName", edi_name);

                String amd = issue.getEditionDescription();
                values.put("editionDescription", amd);

                String imp = issue.getEditionImage();
                values.put("editionImage", imp);

                String issueStr = issue.getHighRes();
                values.put("highRes", issueStr);

                String lpd = issue.getEditionPublished();
                values.put("editionPublished", lpd);

                String ne_sx = issue.getNumberofSupplements();
                values.put("numberofSupplements", ne_sx);

                String is_portrait = issue.getIs_portrait();
                values.put("is_portrait", is_portrait);

                String is_lndscape = issue.getIs_lndscape();
                values.put("is_lndscape", is_lndscape);

                String is_sharing = issue.getIs_sharing();
                values.put("is_sharing", is_sharing);

                String isPreviewAvailable = issue.getIsPreviewAvailable();
                values.put("isPreviewAvailable", isPreviewAvailable);

                String isMagfly = issue.getIsmagfly();
                values.put("ismagfly", isMagfly);

                String edi_prit = issue.getEditionPriceIdentifier();
                values.put("editionPriceIdentifier", edi_prit);

                String price = issue.getEditionPrice();
                values.put("editionPrice", price);

                // Each price entry is written as origin, currency code, country code and price
                // joined by ";# " and ended by " :#". Two entries with origins A and B give "A;#
                // USD;# US;# 1.99 :#B;# INR;# IN;# 99 :#". Readers must split on these same
                // markers.
                if (issue.getDiffPrice().size() > 0) {
                    StringBuffer diffPrice = new StringBuffer();
                    for (int i = 0; i < issue.getDiffPrice().size(); i++) {
                        diffPrice.append(issue.getDiffPrice().get(i).getOrigin() + ";# " + issue.getDiffPrice().get(i).getCurrencycode() + ";# " + issue.getDiffPrice().get(i).getCountrycode() + ";# " + issue.getDiffPrice().get(i).getPrice() + " :#");
                    }
                    values.put("diffPrice", diffPrice.toString());
                } else {
                    // An empty list stores "" rather than null, so readers can split the column
                    // without a null check.
                    values.put("diffPrice", "");
                }

                // Page entries use the same ";# " and " :#" markers, but each entry also starts
                // with a space, so a reader splitting on " :#" gets a leading space on every
                // title.
                if (issue.getAdvPages().size() > 0) {
                    StringBuffer advPages = new StringBuffer();
                    for (int i = 0; i < issue.getAdvPages().size(); i++) {
                        advPages.append(" " + issue.getAdvPages().get(i).getTitle() + ";# " + issue.getAdvPages().get(i).getPage() + ";# " + issue.getAdvPages().get(i).getUrl() + ";# " + issue.getAdvPages().get(i).getPagetype() + " :#");
                    }
                    values.put("advPages", advPages.toString());
                } else {
                    values.put("advPages", "");
                }

                // Upsert keyed on magazineId, itemId and editionId: an existing row is overwritten
                // in place, so saving the same issue twice leaves one row, not a duplicate.
                if (editionGet.moveToFirst()) {
                    db.update("issues_table", values, "magazineId=? AND itemId=? AND editionId=?", new String[]{magID, currentItemId, editionId});
                } else {
                    db.insert("issues_table", null, values);
                }

                // Closed inside the loop because the variable is reused on the next pass; the
                // finally block only covers the cursor still open when the loop ends or throws.
                if (editionGet != null && !editionGet.isClosed()) {
                    editionGet.close();
                }

                // The existence check matches on edition_id and itemid only, while the update
                // below also matches magazineId. If a row exists for the same edition under
                // another magazineId, nothing is updated and no row is inserted.
                formatsGet = db.query("formats_table", null, "edition_id=? AND itemid=?", new String[]{editionId, currentItemId}, null, null, null);

                ContentValues forma = new ContentValues();
                forma.put("magazineId", magID);
                forma.put("edition_id", editionId);
                forma.put("itemid", currentItemId);
                // With no formats, only the key columns are written, so an update keeps the format
                // details already stored and an insert creates a row with them empty.
                if (issue.getFormats() != null && issue.getFormats().size() > 0) {
                    forma.put("format_type", issue.getFormats().get(0).getFormat_type());
                    forma.put("path", issue.getFormats().get(0).getPath());
                    forma.put("number_pages", issue.getFormats().get(0).getNumber_pages());
                    forma.put("preview", issue.getFormats().get(0).getPreview());
                    forma.put("version", issue.getFormats().get(0).getVersion());
                    forma.put("minversion", issue.getFormats().get(0).getMinversion());
                    forma.put("is_rht_lft", issue.getFormats().get(0).getIs_rht_lft());
                    forma.put("issthree", issue.getFormats().get(0).getIssthree());
                    forma.put("is_sei", issue.getFormats().get(0).getIs_sei());
                    forma.put("bucketname", issue.getFormats().get(0).getBucketname());
                    forma.put("enc_pwd", issue.getFormats().get(0).getEnc_pwd());
                    forma.put("strPreviewPath", issue.getFormats().get(0).getStrPreviewPath());
                }

                if (formatsGet.moveToFirst()) {
                    db.update("formats_table", forma, "magazineId=? AND edition_id=? AND itemid=?", new String[]{magID, editionId, currentItemId});
                } else {
                    db.insert("formats_table", null, forma);
                }

                if (formatsGet != null && !formatsGet.isClosed()) {
                    formatsGet.close();
                }

                // The progress row is created only when missing, so saving issue metadata again
                // never resets a download already in progress to 0.
                percentage = db.query("download_per_table", null, "mag_id=? AND edition_id=? AND item_id=?", new String[]{magID, editionId, currentItemId}, null, null, null);

                if (!percentage.moveToFirst()) {
                    ContentValues values1 = new ContentValues();
                    values1.put("mag_id", magID);
                    values1.put("edition_id", editionId);
                    values1.put("item_id", currentItemId);
                    values1.put("download_per", "0");
                    db.insert("download_per_table", null, values1);
                }

                // The library progress table is keyed without itemId, so there is one row per
                // magazine and edition.
                percentageForLibraryCat = db.query("download_per_table_library", null, "mag_id=? AND edition_id=?", new String[]{magID, editionId}, null, null, null);

                if (!percentageForLibraryCat.moveToFirst()) {
                    ContentValues values1 = new ContentValues();
                    values1.put("mag_id", magID);
                    values1.put("edition_id", editionId);
                    values1.put("download_per", "0");
                    db.insert("download_per_table_library", null, values1);
                }

                if (percentage != null && !percentage.isClosed()) {
                    percentage.close();
                }

                if (percentageForLibraryCat != null && !percentageForLibraryCat.isClosed()) {
                    percentageForLibraryCat.close();
                }

                ContentValues issueValues = new ContentValues();
                issueValues.put("magazineId", magID);
                issueValues.put("editionId", editionId);

                // Only the key columns are written here, so the update rewrites a row with its own
                // values; its only effect is to guarantee that the row exists.
                tableContent = db.query("issue_toc_easy_read", null, "magazineId=? AND editionId=?", new String[]{magID, editionId}, null, null, null);

                if (tableContent.moveToFirst()) {
                    db.update("issue_toc_easy_read", issueValues, "magazineId=? AND editionId=?", new String[]{magID, editionId});
                } else {
                    db.insert("issue_toc_easy_read", null, issueValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (editionGet != null && !editionGet.isClosed()) {
                editionGet.close();
            }
            if (formatsGet != null && !formatsGet.isClosed()) {
                formatsGet.close();
            }
            if (percentage != null && !percentage.isClosed()) {
                percentage.close();
            }
            if (percentageForLibraryCat != null && !percentageForLibraryCat.isClosed()) {
                percentageForLibraryCat.close();
            }

            if (tableContent != null && !tableContent.isClosed()) {
                tableContent.close();
            }
        }
    }

    /**
     * Inserts with no existence check, so calling this twice for the same edition leaves duplicate
     * rows; getDownloadUrl then returns the url of the last row read.
     */
    public synchronized void insertDownloadProgress(String magazineId, String editionId, String itemId, String format, String url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("magazineId", magazineId);
        contentValues.put("editionId", editionId);
        contentValues.put("itemId", itemId);
        contentValues.put("formatType", format);
        contentValues.put("url", url);
        db.insert("download_progress_table", null, contentValues);
    }

    /**
     * Fills a Purchases from the given values plus the stored download percentage, which defaults
     * to "0" when no progress row exists.
     */
    public synchronized Purchases getPurchaseDetails(String magId, String issueId, String image_path, String mag_name, String iss_name) {
        Purchases purchases = new Purchases();
        purchases.setMagId(magId);
        purchases.setImagePath(image_path);
        purchases.setIssueId(issueId);
        purchases.setMagName(mag_name);
        purchases.setIssName(iss_name);
        //read values from download table
        Cursor issuesDownPurch = db.query("download_per_table", null, "mag_id=? AND edition_id=? AND item_id=?", new String[]{purchases.getMagId(), purchases.getIssueId(), "1"}, null, null, null);
        if (issuesDownPurch == null || issuesDownPurch.getCount() == 0 || !issuesDownPurch.moveToFirst()) {
            purchases.setDownloadPercentage("0");
        } else {
            purchases.setDownloadPercentage("" + issuesDownPurch.getString(issuesDownPurch.getColumnIndex("download_per")));
        }
        if (issuesDownPurch != null && !issuesDownPurch.isClosed()) {
            issuesDownPurch.close();
        }

        // Runs the same query on download_per_table a second time and overwrites the percentage
        // set above with the same result.
        Cursor issuesDownLib = db.query("download_per_table", null, "mag_id=? AND edition_id=? AND item_id=?", new String[]{purchases.getMagId(), purchases.getIssueId(), "1"}, null, null, null);
        if (issuesDownLib == null || issuesDownLib.getCount() == 0 || !issuesDownLib.moveToFirst()) {
            purchases.setDownloadPercentage("0");
        } else {
            purchases.setDownloadPercentage("" + issuesDownLib.getString(issuesDownLib.getColumnIndex("download_per")));
        }
        if (issuesDownLib != null && !issuesDownLib.isClosed()) {
            issuesDownLib.close();
        }

        return purchases;
    }

    /**
     * Upsert keyed on lang. A failure on one language is logged and the loop moves on to the next,
     * unlike saveIssues, which stops.
     */
    public synchronized void saveLanguages(List<GetLanguages> getLanguages) {
        try {
            // A null or empty list writes nothing.
            if (getLanguages != null && getLanguages.size() > 0) {
                for (int i = 0; i < getLanguages.size(); i++) {
                    try {
                        Cursor tableContent = db.query("language_table", null, "lang=?", new String[]{getLanguages.get(i).getLang()}, null, null, null, null);

                        ContentValues values = new ContentValues();
                        values.put("lang", getLanguages.get(i).getLang());
                        values.put("lang_code", getLanguages.get(i).getLang_code());

                        if (tableContent.moveToFirst()) {
                            db.update("language_table", values, "lang=?", new String[]{getLanguages.get(i).getLang()});
                        } else {
                            db.insert("language_table", null, values);
                        }
                        if (tableContent != null && !tableContent.isClosed()) {
                            tableContent.close();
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

    /**
     * True when at least one edition_detail row matches the magazine and edition. Exceptions are
     * not caught here and reach the caller.
     */
    public synchronized boolean isEditionStored(
            String magId, String issueId) {

        Cursor cur = null;
        try {
            cur = db.query(true, "edition_detail", null, "magazine_id=? AND edition_id=?",
                    new String[]{magId, issueId}, null, null, null, null);
            int count = cur.getCount();
            return count > 0;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }


    /**
     * Returns every queued download; on a query error it returns whatever rows were read before
     * the failure, possibly none.
     */
    public synchronized ArrayList<DownloadingList> getDownloadingList() {
        ArrayList<DownloadingList> downloadingLists = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("download_progress_table", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    DownloadingList downloadingList = new DownloadingList();
                    downloadingList.setEditionId(cursor.getString(cursor.getColumnIndex("editionId")));
                    downloadingList.setMagazineId(cursor.getString(cursor.getColumnIndex("magazineId")));
                    downloadingList.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));
                    downloadingList.setFormatType(cursor.getString(cursor.getColumnIndex("formatType")));
                    downloadingList.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    downloadingLists.add(downloadingList);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return downloadingLists;
    }

    /**
     * Inserts all entries in one transaction, so a batch of many rows is written at once instead
     * of one commit per row. The ad column takes getLud() and the id column takes getType().
     */
    public synchronized void saveMagGold(String uid, ArrayList<GetMagGold> magazinesGoldList) {
        if (magazinesGoldList != null && magazinesGoldList.size() > 0) {
            // With a null or empty list no transaction is started, so nothing has to be ended.
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("INSERT INTO mag_gold_table (uid, sd, ad, id, ed, mids) values (?, ?, ?, ?, ?, ?)");
            for (GetMagGold magGold : magazinesGoldList) {
                stmt.bindString(1, uid);
                stmt.bindString(2, magGold.getSd());
                stmt.bindString(3, magGold.getLud());
                stmt.bindString(4, magGold.getType());
                stmt.bindString(5, magGold.getEd());
                stmt.bindString(6, magGold.getMid());
                // There is no existence check, so calling this again with the same entries adds
                // them again.
                stmt.execute();
                // Clears the bound values so none carry over to the next row.
                stmt.clearBindings();
            }
            // If a bind or execute throws before this line, endTransaction is never reached and
            // the transaction stays open on this connection.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns false both when no favorite row matches and when the query fails.
     */
    public synchronized boolean isFavorite(String mag_id) {
        Cursor cursor = null;
        try {
            cursor = db.query(true, "favorites_table", null, "mid=?", new String[]{mag_id}, null, null, null, null);
            int cnt = cursor.getCount();
            return cnt > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * When several rows match, the loop keeps overwriting url, so the last row read is returned.
     * With no match or an error the result is "".
     */
    public synchronized String getDownloadUrl(String magazineId, String itemId, String editionId) {
        String url = "";
        Cursor cursor = null;
        try {
            cursor = db.query("download_progress_table", new String[]{"url"}, "magazineId=? AND itemId=? AND editionId=?", new String[]{magazineId, itemId, editionId}, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    url = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * Upsert keyed on magazineid. versionNumber is always stored as "0".
     */
    public synchronized void saveMagazineMetaData(final String mag_id, MagazineMetaDataNew magazineMetaData) {
        Cursor tableContent = null;
        try {
            tableContent = db.query(true, "magazine_metadata_table", null, "magazineid=?", new String[]{mag_id}, null, null, null, null);

            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("magazineid", mag_id);
                // Prefixing "" turns a null value into the text "null" rather than a SQL NULL;
                // notes gets a leading space as well.
                contentValues.put("magazineName", "" + magazineMetaData.getMagazineName());
                contentValues.put("magazineDescription", "" + magazineMetaData.getMagazineDescription());
                contentValues.put("notes", " " + magazineMetaData.getNotes());
                // These flags are put as they are, so a null value is stored as a SQL NULL, unlike
                // the concatenated columns.
                contentValues.put("isCouponAvailable", magazineMetaData.getIsCouponAvailable());
                contentValues.put("isSpecialEditionAvailable", magazineMetaData.getIsSpecialEditionAvailable());
                contentValues.put("publisherName", "" + magazineMetaData.getPublisherName());
                contentValues.put("magazine_language", "" + magazineMetaData.getMagazineLanguage());
                contentValues.put("country", "" + magazineMetaData.getCountry());
                contentValues.put("versionNumber", "0");
                contentValues.put("isSubscriptionAvailable", magazineMetaData.getIsSubscriptionAvailable());
                // Calls trim() before the concatenation, so a null newsfeed id throws here and
                // nothing is written; the catch below only logs it.
                contentValues.put("newsFeedId", "" + magazineMetaData.getNewsfeedID().trim());
                contentValues.put("geoblock", "" + magazineMetaData.getGeoblock());
                contentValues.put("keywords", "" + magazineMetaData.getKeywords());
                contentValues.put("pcat", "" + magazineMetaData.getPcat());
                contentValues.put("scat", "" + magazineMetaData.getScat());
                contentValues.put("isAdsupported", "" + magazineMetaData.getIsAdsupported());
                contentValues.put("relatedMagazines", "" + magazineMetaData.getRelatedMagazines());
                contentValues.put("langCode", "" + magazineMetaData.getLangCode());
                contentValues.put("originCode", "" + magazineMetaData.getOriginCode());
                contentValues.put("pubId", "" + magazineMetaData.getPubId());

                contentValues.put("blockedPages", "" + magazineMetaData.getBlockedPages());
                contentValues.put("pageFrequency", "" + magazineMetaData.getPageFrequency());
                contentValues.put("isArticleAvailable", "" + magazineMetaData.getIsArticleAvailable());
                contentValues.put("isGold", "" + magazineMetaData.getIsGold());

                long rowUpdate = -1;

                if (tableContent.moveToFirst()) {
                    rowUpdate = db.update("magazine_metadata_table", contentValues, "magazineid=?", new String[]{mag_id});
                } else {
                    rowUpdate = db.insert("magazine_metadata_table", null, contentValues);
                }
                // Logs the number of updated rows on update, or the new row id on insert (-1 if
                // the insert failed).
                Log.v("MGHELper", "" + rowUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The outer finally checks isClosed(), so closing here as well does no harm.
                if (tableContent != null && !tableContent.isClosed()) {
                    tableContent.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tableContent != null && !tableContent.isClosed()) {
                tableContent.close();
            }
        }
    }
}
