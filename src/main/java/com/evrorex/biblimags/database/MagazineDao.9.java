package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetLanguages;
import com.evrorex.biblimags.models.GetLiveNotification;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.IssueArticleDetails;
import com.evrorex.biblimags.models.LibraryDownload;
import com.evrorex.biblimags.models.PurchasedMagazine;
import com.evrorex.biblimags.models.SubscribedMagazines;
import com.evrorex.biblimags.utils.CrashReporter;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO over one SQLiteDatabase; most methods are synchronized on this instance so reads and writes
 * through it do not interleave. deleteNotifications and clearSmartReading are not synchronized.
 */
public class MagazineDao {

    private SQLiteDatabase db;

	/**
	 * Returns only rows whose sd..ed window holds the current time in seconds. With sd=1000 and
	 * ed=2000, now=1500 is kept, while now=2000 is dropped because the end is exclusive.
	 */
	public synchronized ArrayList<GetMagGold> queryGoldMagazines(String userId, String id) throws SQLiteException {
		ArrayList<GetMagGold> goldMags = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Both arguments go through String.valueOf, so a null argument becomes the text "null"
			// and matches no real row instead of throwing.
			cursor = db.query(true, TableNames.MAG_GOLD, null, ColumnNames.USER_ID+"=? AND "+ColumnNames.ID+"=?", new String[]{String.valueOf(userId), String.valueOf(id)}, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					GetMagGold goldMag = new GetMagGold();
					goldMag.setSd(cursor.getString(cursor.getColumnIndex(ColumnNames.START_DATE)));
					goldMag.setLud(cursor.getString(cursor.getColumnIndex(ColumnNames.AD)));
					// The type field is filled from the id column, which is the same value the
					// query filtered on.
					goldMag.setType(cursor.getString(cursor.getColumnIndex(ColumnNames.ID)));
					goldMag.setEd(cursor.getString(cursor.getColumnIndex(ColumnNames.END_DATE)));
					// trim() throws on a null mids value. The catch below then stops the loop, and
					// the method returns the rows gathered so far.
					goldMag.setMids(cursor.getString(cursor.getColumnIndex(ColumnNames.MIDS)).trim());
					// only entries whose validity window contains the current time (in seconds)
					if((System.currentTimeMillis()/1000 < (Long.parseLong(cursor.getString(cursor.getColumnIndex(ColumnNames.END_DATE))))) && (System.currentTimeMillis()/1000 >= (Long.parseLong(cursor.getString(cursor.getColumnIndex(ColumnNames.START_DATE)))))) {
						goldMags.add(goldMag);
					}
				} while (cursor.moveToNext());
			}
		}catch(Exception e){
            e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return goldMags;
	}

    /**
     * Replaces the whole forex table with dataList, stamping every row with the same timestamp. A
     * null or empty list leaves the existing rates untouched.
     */
    public synchronized void saveForexRates(List<Forex> dataList, long timestamp){
        if(dataList!=null&&dataList.size()>0) {
            // The delete runs before the transaction begins. If an insert later fails, the old
            // rates are already gone.
            db.delete(TableNames.FOREX, null, null);
            db.beginTransaction();
            SQLiteStatement insertStatement = db.compileStatement("INSERT INTO " + TableNames.FOREX + " (cc, cur_code, cdr, dcr, time) values (?, ?, ?, ?, ?)");
            for (Forex data : dataList) {
                // Rows with no country code are skipped. The other four values go to bindString,
                // which rejects null, so they must be present.
                if(data.getCountryCode()!=null&&!data.getCountryCode().isEmpty()) {
                    insertStatement.bindString(1, data.getCountryCode());
                    insertStatement.bindString(2, data.getCurrencyCode());
                    insertStatement.bindString(3, data.getRate());
                    insertStatement.bindString(4, data.getDcr());
                    insertStatement.bindString(5, String.valueOf(timestamp));
                    insertStatement.execute();
                    // clearBindings lets the single compiled statement be reused for every row
                    // without values leaking from the previous row.
                    insertStatement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
            // endTransaction commits only because setTransactionSuccessful was called first.
            // Nothing here ends the transaction if execute throws.
            db.endTransaction();
        }
    }

	public synchronized void deleteSavedArticle2(String artUrl) {
		db.delete(TableNames.SAVED_ARTICLE2, "detailurl=?", new String[]{artUrl});
	}

    /**
     * Loads every cached article row for one magazine, in table order. A parse failure stops the
     * loop and returns only the articles read before it.
     */
    public synchronized ArrayList<GetDetailedArticles.Articles> queryIssueArticles(String magazineId){
        ArrayList<GetDetailedArticles.Articles> temp = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TableNames.ISSUE_ARTICLE_LIST, null, ColumnNames.MAG_ID+"=?", new String[] {magazineId}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    GetDetailedArticles.Articles article = new GetDetailedArticles().new Articles();
                    article.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    article.setMagid(cursor.getString(cursor.getColumnIndex(ColumnNames.MAG_ID)));
                    article.setIssueid(cursor.getString(cursor.getColumnIndex(ColumnNames.ISSUE_ID)));
                    article.setIssuename(cursor.getString(cursor.getColumnIndex("issueName")));
                    article.setArtid(cursor.getString(cursor.getColumnIndex("artId")));
                    article.setPgno(cursor.getString(cursor.getColumnIndex(ColumnNames.PG_NO)));
                    article.setArticletype(cursor.getString(cursor.getColumnIndex(ColumnNames.ARTICLE_TYPE)));

                    article.setMagcat(cursor.getString(cursor.getColumnIndex("magCat")));

                    article.setTitle(cursor.getString(cursor.getColumnIndex(ColumnNames.TITLE)));
                    // "shoetDesc" must match the column name exactly as it exists in the table.
                    article.setShort_desc(cursor.getString(cursor.getColumnIndex("shoetDesc")));

                    article.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));

                    article.setFormat(cursor.getString(cursor.getColumnIndex(ColumnNames.FORMAT)));
                    // The time-read field is taken from the date column.
                    article.setTime_read(cursor.getString(cursor.getColumnIndex(ColumnNames.DATE)));
                    article.setMagname(cursor.getString(cursor.getColumnIndex("magName")));

                    article.setaType(cursor.getString(cursor.getColumnIndex("aType")));
                    article.setAgerate(cursor.getString(cursor.getColumnIndex(ColumnNames.AGE_RATE)));

                    article.setLanguage(cursor.getString(cursor.getColumnIndex(ColumnNames.LANGUAGE)));
                    // The flag is stored as text and parsed. A null or non-numeric flag throws,
                    // and the catch ends the loop.
                    article.setFlag(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ColumnNames.FLAG))));
                    temp.add(article);
                } while (cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * Upsert keyed on lib_id. The update has no where clause, so when the key already exists,
     * every row in the library user table is overwritten with these values.
     */
    public synchronized void saveLibraryUser(ContentValues contentValues) {

        // update if exist else create
        Cursor cursor = null;
        try {
            cursor = db.query(true, TableNames.LIBRARY_USER, null, ColumnNames.LIB_ID + "=?", new String[] {String.valueOf(contentValues.get(ColumnNames.LIB_ID))}, null, null, null,
                    null);
            if (cursor.moveToFirst()) {
                db.update(TableNames.LIBRARY_USER, contentValues, null, null);
            } else {
                db.insert(TableNames.LIBRARY_USER, null, contentValues);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
   }

	/**
	 * An empty uniqueId clears community notifications and then all magazine notifications. A null
	 * uniqueId throws from isEmpty.
	 */
	public void deleteNotifications(String uniqueId) {
		if(uniqueId.isEmpty()){
			deleteCommunityNotifications();
			db.delete(TableNames.MAG_NOTIFICATION, null, null);
		}else{
			db.delete(TableNames.MAG_NOTIFICATION, "unqid=?", new String[]{uniqueId});
		}
    }

    /**
     * Every matching row overwrites the same object, so the last row read wins. With no rows, a
     * fresh empty IssueArticleDetails comes back.
     */
    public synchronized IssueArticleDetails queryIssueArticleTimes(String magazineId) {
        IssueArticleDetails issueArticleDetails = new IssueArticleDetails();
        Cursor cursor = null;
        try {
            cursor = db.query(TableNames.ISSUE_ARTICLE_TIME, null, "magazineid=?", new String[] {magazineId}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    issueArticleDetails.setMagazineId(cursor.getString(cursor.getColumnIndex("magazineid")));
                    issueArticleDetails.setUpdatedTime(cursor.getString(cursor.getColumnIndex("updatedTime")));
                    issueArticleDetails.setHasNext(cursor.getString(cursor.getColumnIndex("hasNext")));
                    issueArticleDetails.setLoadedCount(cursor.getString(cursor.getColumnIndex("loadedCount")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This close has no isClosed check, unlike the other methods.
            if (cursor != null) {
                cursor.close();
            }
        }
        return issueArticleDetails;
    }

	/**
	 * Upserts each purchase by iss_id, issuing one query and one write per item with no
	 * transaction. An exception stops the remaining items, but earlier writes stay.
	 */
	public synchronized void savePurchasedMagazines(List<PurchasedMagazine> post) {
		Cursor cursor = null;
		try {
			for(PurchasedMagazine issue : post){
				cursor = db.query(true, TableNames.PURCHASE, null, ColumnNames.ISSUE_ID_COMMUNITY+"=?", new String[]{String.valueOf(issue.getIss_id())}, null, null,
						null, null);
				ContentValues cv = new ContentValues();
				cv.put(ColumnNames.USER_ID, issue.getUid());
				cv.put(ColumnNames.AD, issue.getAd());
				cv.put(ColumnNames.MID, issue.getMid());
				cv.put(ColumnNames.ISSUE_ID_COMMUNITY, issue.getIss_id());
				// getCount greater than 0 means the iss_id already exists, so the row is updated
				// in place rather than duplicated.
				if(cursor.getCount()>0){
					db.update(TableNames.PURCHASE, cv, ColumnNames.ISSUE_ID_COMMUNITY+"=?", new String[]{String.valueOf(issue.getIss_id())});
				}else{
					db.insert(TableNames.PURCHASE, null, cv);
				}

				// The cursor is closed on every iteration, because it is reassigned on the next
				// pass. The finally block only covers the last one.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    public synchronized void deleteLibraryDownload(String magazineId, String editionId, String itemId) {
        // All three ids must match, so only one device download entry is removed.
        db.delete(TableNames.LIBRAY_DOWNLOAD_DEVICE, "magazine_id=? AND edition_id=? AND item_id=?", new String[]{magazineId, editionId, itemId});
    }

    public synchronized ArrayList<GetLanguages> queryLanguages() throws SQLiteException {
        ArrayList<GetLanguages> languages = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(true, TableNames.LANGUAGE, null, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    GetLanguages language = new GetLanguages();
                    language.setLang(cursor.getString(cursor.getColumnIndex(ColumnNames.LANGUAGES)));
                    language.setLang_code(cursor.getString(cursor.getColumnIndex("lang_code")));
                    languages.add(language);
                } while (cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return languages;
    }

	/**
	 * Upsert into saved articles keyed on art_id.
	 */
	public synchronized void saveArticle(GetArticle article, String art_url, String uid) {
		// update if exists else create

		Cursor cursor = null;
		try {
			cursor = db.query(TableNames.SAVED_ARTICLE, null, ColumnNames.ARTICLE_ID + "=?", new String[]{String.valueOf(article.getArticleID())}, null, null, null,
					null);

			ContentValues cv = new ContentValues();
			// Each value is concatenated onto "", so a null getter is stored as the text "null"
			// rather than SQL NULL.
			cv.put(ColumnNames.USER_ID,""+uid);
			// The section column is filled from getAuthor, the same source as the author column.
			cv.put(ColumnNames.SECTION, "" + article.getAuthor());
			cv.put(ColumnNames.ARTICLE_RANGE, ""+article.getArticlerange());
			cv.put(ColumnNames.MAG_TITLE, ""+article.getMagzTitle());
			cv.put(ColumnNames.TITLE, ""+article.getTitle());
			cv.put(ColumnNames.MAGZ_BY_LINE, ""+article.getMagzByline());
			cv.put(ColumnNames.AUTHOR, ""+article.getAuthor());
			cv.put(ColumnNames.PUBLISH_DATE, ""+article.getPublishDate());
			cv.put(ColumnNames.ABSTRACT, ""+article.getAbstract());
			cv.put(ColumnNames.START, ""+article.getStart());
			cv.put(ColumnNames.END, ""+article.getEnd());
			cv.put(ColumnNames.ART_TYPE, ""+article.getArticletype());
			cv.put(ColumnNames.EDITOR_RATING, ""+article.getEditorRating());
			cv.put(ColumnNames.KEYWORDS, ""+article.getKeywords());
			cv.put(ColumnNames.NOTES, ""+article.getNotes());
			cv.put(ColumnNames.MAG_NAME, ""+article.getMagazineName());
			cv.put(ColumnNames.ISS_NAME, ""+article.getIssueName());
			cv.put(ColumnNames.MAGAZINE_ID, ""+article.getMagazineID());
			cv.put(ColumnNames.ISSUE_ID_COMMUNITY, ""+article.getIssueID());
			cv.put(ColumnNames.ARTICLE_ID, ""+article.getArticleID());
			cv.put(ColumnNames.SOCIAL_TAG, ""+article.getSocialTags());
			cv.put(ColumnNames.TAXONOMY, ""+article.getTaxonomy());
			cv.put(ColumnNames.ADDED_BY, ""+article.getAdded_by());
			cv.put(ColumnNames.SHORT_DESC, ""+article.getShortDesc());
			cv.put(ColumnNames.SUB_CAT, ""+article.getSubCategories());

			cv.put(ColumnNames.MAG_CAT, ""+article.getMagCat());
			cv.put(ColumnNames.COUNTRY, ""+article.getCountry());
			cv.put(ColumnNames.LANG_CODE,""+article.getLangcode());
			cv.put(ColumnNames.IS_RECOMMEND, ""+article.getIsRecommend());
			cv.put(ColumnNames.RECOMEND_DESC, ""+article.getRecomdesc());
			cv.put(ColumnNames.ART_CONTENT, ""+article.getArticleContent());
			cv.put(ColumnNames.COVER_IMG, ""+article.getCoverImage());
			cv.put(ColumnNames.IDENT,""+article.getIdent());
			cv.put(ColumnNames.TIER,""+article.getTier());
			cv.put(ColumnNames.PREF_IMG,""+article.getPrefImg());
			cv.put(ColumnNames.IMG_OWIDTH,""+article.getPrefimgwidth());
			cv.put(ColumnNames.IMG_OHEIGHT,""+article.getPrefimgheight());
			cv.put(ColumnNames.ART_URL,""+art_url);

			// An existing art_id row is updated; otherwise a new row is inserted.
			if(cursor.moveToFirst()){
                db.update(TableNames.SAVED_ARTICLE, cv, ColumnNames.ARTICLE_ID + "=?", new String[]{String.valueOf(article.getArticleID())});
            }else{
                db.insert(TableNames.SAVED_ARTICLE, null, cv);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public void clearSmartReading() {
        db.delete(TableNames.SMART_READING,null,null);
    }

    public synchronized ArrayList<LibraryDownload> queryLibraryDownloads() {

        Cursor cursor = null;
        ArrayList<LibraryDownload> libraryDownloadList = new ArrayList<>();

        try {
            String table = TableNames.LIBRARY_DOWNLOAD;
            cursor = db.query(table, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    LibraryDownload libraryDownload = new LibraryDownload();
                    libraryDownload.setItemId(cursor.getString(cursor.getColumnIndex(ColumnNames.LIBRARY_ITEM_ID)));
                    libraryDownload.setMagazineId(cursor.getString(cursor.getColumnIndex(ColumnNames.MAGAZINE_ID)));
                    libraryDownload.setEditionId(cursor.getString(cursor.getColumnIndex(ColumnNames.EDITION_ID)));
                    libraryDownload.setFormatType(cursor.getString(cursor.getColumnIndex(ColumnNames.FORMAT_TYPE)));
                    libraryDownload.setCurrentMilliTime(cursor.getString(cursor.getColumnIndex(ColumnNames.CURRENT_MILLI_TIME)));
                    libraryDownloadList.add(libraryDownload);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return libraryDownloadList;
    }

    /**
     * Always clears subscriptions first, so a null or empty list leaves the table empty.
     */
    public synchronized void saveSubscribedMagazines(List<SubscribedMagazines> subscribedMagazines) {
        clearSubscriptions();
        if(subscribedMagazines != null) {
            if(subscribedMagazines.size() > 0) {
                db.beginTransaction();
                SQLiteStatement insertStatement = db.compileStatement("INSERT INTO " + TableNames.SUBSCRIPTIONS + " (sd, uid, ad, id, mid, ed) values (?,?,?,?,?,?)");
                for (SubscribedMagazines article : subscribedMagazines) {
                    // bindString rejects null, so every field of each subscription must be set. A
                    // failure leaves the transaction open.
                    insertStatement.bindString(1, article.getSd());
                    insertStatement.bindString(2, article.getUid());
                    insertStatement.bindString(3, article.getAd());
                    insertStatement.bindString(4, article.getId());
                    insertStatement.bindString(5, article.getMid());
                    insertStatement.bindString(6, article.getEd());

                    insertStatement.execute();
                    insertStatement.clearBindings();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    public synchronized void clearLiveSource() {
        db.delete(TableNames.NEWS_LIVE_SOURCE_ALL,null, null);
    }

	/**
	 * Unlike the other readers, failures here are also sent to CrashReporter before the list read
	 * so far is returned.
	 */
	public synchronized ArrayList<GetLiveNotification> queryLiveNotifications() throws SQLiteException {
			ArrayList<GetLiveNotification> liveNotification = new ArrayList<>();
			Cursor cursor = null;
			try {
			    cursor = db.query(true, TableNames.NEWS_LIVE_NOTIFIACTION, null, null, null, null, null, null, null);
			    if (cursor.moveToFirst()) {
			        do {
                        GetLiveNotification gln = new GetLiveNotification();
                        gln.setLimit(cursor.getString(cursor.getColumnIndex(ColumnNames.LIMIT_RANGE)));
                        gln.setSel(cursor.getString(cursor.getColumnIndex(ColumnNames.SEL)));
                        gln.setBn(cursor.getString(cursor.getColumnIndex(ColumnNames.LIVE_NOTIFICATION)));
                        liveNotification.add(gln);
                    } while (cursor.moveToNext());
                }
			} catch (Exception e) {
                CrashReporter.recordException2(e);
			    e.printStackTrace();
            } finally {
			    if(cursor != null) {
			        cursor.close();
                }
            }

	    return liveNotification;
	}

    /**
     * Keeps user details as a single-row table: if any row exists, every row is updated with cv;
     * otherwise cv is inserted.
     */
    public synchronized void saveUserDetails(ContentValues cv){

        Cursor cursor = null;
        try {
            cursor = db.query(true, TableNames.USER_DETAILS, new String[]{ColumnNames.KEY_ID}, null, null, null, null, null, null);
            if(cursor.moveToFirst()){
                db.update(TableNames.USER_DETAILS, cv, null, null);
            }else{
                db.insert(TableNames.USER_DETAILS, null, cv);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

	public synchronized void deleteSubscription(String mid) {
		db.delete(TableNames.SUBSCRIPTIONS, "mid=?", new String[]{mid});
	}
}



/**
 * Column names must match the table schemas exactly, including unusual spellings.
 */
class ColumnNames {
    static final String LIB_ID = "lib_id";
    static final String START_DATE = "sd";
    static final String USER_ID = "uid";
    static final String AD = "ad";
    static final String ID = "id";
    static final String END_DATE = "ed";
    static final String MID = "mid";
    static final String ISSUE_ID_COMMUNITY = "iss_id";
    static final String MIDS = "mids";
    static final String MAG_ID = "magid";
    static final String ISSUE_ID = "issueid";
    static final String ARTICLE_ID = "art_id";
    static final String PG_NO = "pgNo";
    static final String ARTICLE_TYPE = "articleType";
    static final String MAG_CAT = "mag_cat";
    static final String MAGZ_BY_LINE = "magzs_by_line";
    static final String TITLE = "title";
    static final String SHORT_DESC = "short_desc";
    static final String FORMAT = "format";
    static final String DATE = "date";
    static final String MAG_NAME = "mag_name";
    static final String AGE_RATE = "ageRate";
    static final String LANGUAGE = "language";
    static final String LANGUAGES = "lang";
    static final String FLAG = "flag";
    static final String ARTICLE_RANGE = "art_range";
    static final String SECTION = "section";
    static final String MAG_TITLE = "mag_title";
    static final String AUTHOR = "author";
    static final String PUBLISH_DATE = "publish_date";
    static final String ABSTRACT = "abstract";
    static final String START = "start";
    static final String END = "end";
    static final String ART_TYPE = "art_type";
    static final String EDITOR_RATING = "editor_rating";
    static final String KEYWORDS = "keywords";
    static final String NOTES = "notes";
    static final String ISS_NAME = "iss_name";
    static final String SOCIAL_TAG = "social_tag";
    static final String TAXONOMY = "taxonomy";
    static final String ADDED_BY = "added_by";
    static final String SUB_CAT = "sub_cat";
    static final String COUNTRY = "country";
    static final String IS_RECOMMEND = "is_recomend";
    static final String RECOMEND_DESC = "recomend_desc";
    static final String ART_CONTENT = "art_content";
    static final String COVER_IMG = "cover_img";
    static final String IDENT = "ident";
    static final String TIER = "tier";
    static final String PREF_IMG = "pref_img";
    static final String IMG_OWIDTH = "img_owidth";
    static final String IMG_OHEIGHT = "img_oheight";
    static final String ART_URL  = "art_url";
    static final String LANG_CODE = "lang_code";
    static final String LIMIT_RANGE = "limitrange";
    static public final String SEL = "sel";
    static final String LIVE_NOTIFICATION = "breaking_news";
    public static final String MAGAZINE_ID = "mag_id";
    public static final String EDITION_ID = "edition_id";
    public static final String LIBRARY_ITEM_ID = "item_id";
    public static final String FORMAT_TYPE = "format_type";
    public static final String CURRENT_MILLI_TIME = "current_milli_sec";

    public static final String KEY_ID = "key_id";

}

/**
 * Table names must match the created tables exactly, including the misspelled
 * NEWS_LIVE_NOTIFIACTION and LIBRAY_DOWNLOAD_DEVICE.
 */
interface TableNames {
    String MAG_GOLD = "mag_gold_table";
    String SAVED_ARTICLE = "saved_article_table";
    String ISSUE_ARTICLE_LIST = "issue_article_list_table";
    String USER_DETAILS = "user_details";
    String SUBSCRIPTIONS = "subscription_table";
    String ISSUE_ARTICLE_TIME = "issue_article_time_table";
    String FOREX = "forex";
    String MAG_NOTIFICATION = "evrorex_notification_table";
    String SAVED_ARTICLE2 = "news_saved_articles";
    String PURCHASE = "purchase_table";
    String LANGUAGE = "language_table";
    String NEWS_LIVE_SOURCE_ALL = "news_live_source_dynamodb";
    String NEWS_LIVE_NOTIFIACTION = "news_live_notifiaction_table";
    String SMART_READING = "smart_reading_table";
    String LIBRARY_USER = "library_user_table";
    String LIBRARY_DOWNLOAD = "library_download_table";
    String LIBRAY_DOWNLOAD_DEVICE = "library_download_device_table";
}
