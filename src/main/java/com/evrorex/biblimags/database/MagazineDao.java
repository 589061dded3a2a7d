/*
 * Keeps the app's local SQLite store of catalogue, issue, purchase, subscription, download,
 * bookmark, clipping, news and notification data, and maps its rows to and from model objects.
 * Each MagazineDao records the context and the shared DatabaseHelper in static fields when built,
 * but its db handle stays null until openWritableDatabase, openDatabase or tableExists(name, true)
 * opens it, so one of those must run before any other call. Reads build a query, walk the cursor
 * into models, and usually print and swallow errors, returning what was gathered so far. Writes
 * mostly look a row up first and then update or insert it. DatabaseHelper creates every table
 * through createTables on first open and adds columns in onUpgrade.
 */
package com.evrorex.biblimags.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.DetailArticleModel;
import com.evrorex.biblimags.models.NewsLanguageModel;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.OnMyDevice;
import com.evrorex.biblimags.models.PushNotificationModel;
import com.evrorex.biblimags.utils.CrashReporter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.evrorex.biblimags.models.AdvertisementPage;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.Article_keywords;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.Clippings;
import com.evrorex.biblimags.models.CurrentIssue;
import com.evrorex.biblimags.models.DiffPrice;
import com.evrorex.biblimags.models.DifferentialPrice;
import com.evrorex.biblimags.models.DownloadingList;
import com.evrorex.biblimags.models.Followings;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.Format;
import com.evrorex.biblimags.models.Formats;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetLanguages;
import com.evrorex.biblimags.models.GetLiveNotification;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.GetMagazineSeiSample;
import com.evrorex.biblimags.models.GetSubscribedIssues;
import com.evrorex.biblimags.models.Interactive;
import com.evrorex.biblimags.models.IssueArticleDetails;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.LibraryDownload;
import com.evrorex.biblimags.models.MagazineMetaDataNew;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.PurchasedMagazine;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.models.SubCategory;
import com.evrorex.biblimags.models.SubscribedMagazines;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.store.StoreKeys;
import com.evrorex.biblimags.utils.PreferenceHelper;
import java.io.IOException;
import java.util.List;

/**
 * Many methods are declared synchronized and so lock this instance; separate MagazineDao objects
 * share the static helper and context but each has its own db field and its own lock.
 */
public class MagazineDao {
	

	/**
	 * Replaced by every constructor call. hasAccess and isSmartReadingAvailable read preferences
	 * through it, and DatabaseHelper.onCreate builds a temporary DAO from it.
	 */
	private static Context appContext;

	/**
	 * The handle nearly every method uses. It is only assigned by openWritableDatabase,
	 * openDatabase, tableExists with openDb true, or DatabaseHelper.onCreate; before that it is
	 * null.
	 */
	private SQLiteDatabase db;

	/**
	 * One helper for all instances: DatabaseHelper.getInstance creates it on first use and hands
	 * back the same object afterwards.
	 */
	private static DatabaseHelper dbHelper;
	
	
	/**
	 * Opens nothing. It only stores the context and fetches the shared helper, so the caller still
	 * has to open db before using any query method.
	 */
	public MagazineDao(Context context){
		appContext = context;
		dbHelper = DatabaseHelper.getInstance(appContext);
	}


	/**
	 * A null where-clause and null arguments make SQLiteDatabase.delete remove every row of the
	 * table.
	 */
	public synchronized void clearBookPurchases(){
		db.delete("book_purchase_table", null, null);
	}

	/**
	 * Reads every stored notification into models in the table's natural order, with no ORDER BY.
	 * The column names match saveNotification, where pd holds the publish date and ed the action
	 * text. Any failure is printed and the rows read up to that point are returned; the result is
	 * never null.
	 */
	public ArrayList<PushNotificationModel> getPushNotifications(){
		ArrayList<PushNotificationModel> pnsList = new ArrayList<PushNotificationModel>();

		Cursor cursor= null;
		try{
			cursor = db.query("evrorex_notification_table", null, null, null, null, null, null);


			// The null check guards against a missing cursor; on an empty table moveToFirst is
			// false and the list stays empty.
			if(cursor != null && cursor.moveToFirst()){
				do{
					PushNotificationModel pnsModel = new PushNotificationModel();
					pnsModel.setType(cursor.getString(cursor.getColumnIndex("type")));
					pnsModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					pnsModel.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
					pnsModel.setMedia(cursor.getString(cursor.getColumnIndex("media")));
					pnsModel.setData(cursor.getString(cursor.getColumnIndex("data")));
					pnsModel.setUniqId(cursor.getString(cursor.getColumnIndex("unqid")));
					pnsModel.setPd(cursor.getString(cursor.getColumnIndex("pd")));
					pnsModel.setEd(cursor.getString(cursor.getColumnIndex("ed")));
					pnsModel.setReadStatus(cursor.getString(cursor.getColumnIndex("read_status")));

					pnsList.add(pnsModel);
				}while(cursor.moveToNext());
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{			
			// Closing in finally releases the cursor on both the normal and the failure path.
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return pnsList;
	}

	/**
	 * Returns true as soon as one gold row for this user and id ends after the current second. The
	 * mag_id argument is matched against the id column, which saveMagGold fills from
	 * GetMagGold.getType. Example: now 1,700,000,000 s and ed "1700003600" gives true. An ed that
	 * Long.parseLong cannot read jumps to the catch and the method returns false, because a match
	 * would already have ended the loop with a break.
	 */
	public synchronized boolean hasActiveGold(String userid,String mag_id) throws SQLiteException {
		Cursor cur = null;
		boolean ret = false;
		try{
			cur = db.query(true, "mag_gold_table", null, "uid=? AND id=?",
					new String[]{String.valueOf(userid), String.valueOf(mag_id)},
					null, null, null, null);
			if (cur != null && cur.moveToFirst()){
				do {

					// end date is stored in seconds
					long endtime = System.currentTimeMillis()/1000;
					long subTime = Long.parseLong(cur.getString(cur.getColumnIndex("ed")));
					// Strictly less-than: a row whose end date equals the current second already
					// counts as ended.
					if(endtime < subTime){
						ret = true;
						break;
					}

				} while (cur.moveToNext());
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{			
			if(cur!=null && !cur.isClosed()){
				cur.close();
			}
		}
		return ret;
	}
	
	/**
	 * Empties the bookmark queue that saveBookmarks(list, process) fills.
	 */
	public synchronized void clearBookmarkSubs(){
		db.delete("bookmarksub_table", null, null);
	}

	/**
	 * Returns the news languages stored by saveNewsLanguages. lang is that table's primary key, so
	 * each language name appears once; the distinct flag also drops fully identical rows.
	 */
	public synchronized ArrayList<NewsLanguageModel> getNewsLanguages() throws SQLiteException {

		ArrayList<NewsLanguageModel> newsLanguageList = new ArrayList<NewsLanguageModel>();
		Cursor cur = null;

		try {
			cur = db.query(true, "news_language", null, null, null, null, null, null, null);
			if(cur.moveToFirst()) {
				do {
					NewsLanguageModel newsLanguageModel = new NewsLanguageModel();
					newsLanguageModel.setName(cur.getString(cur.getColumnIndex("lang")));
					newsLanguageModel.setLanguage_code(cur.getString(cur.getColumnIndex("lang_code")));
					newsLanguageModel.setLetter(cur.getString(cur.getColumnIndex("lang_letter")));
					newsLanguageList.add(newsLanguageModel);
				} while (cur.moveToNext());
			}

			// There is no finally block, so the cursor is closed here on success and again in the
			// catch when something fails.
			if(cur!=null && !cur.isClosed()){
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();

			if(cur!= null)
				cur.close();
		}
		return newsLanguageList;
	}

	/**
	 * Builds the SQL text by hand, so a name such as Today's News first has its apostrophe doubled
	 * to stay inside the string literal. It matches the name as given or trimmed: " Times " finds
	 * a stored " Times " or "Times". There is no try block, so a SQL error reaches the caller, and
	 * a null name throws at replace.
	 */
	public boolean isFollowingNews(String newsName) {
		// Doubling a quote is SQL's escape for a quote inside a string literal; without it an
		// apostrophe would end the literal early and break the statement.
		newsName = newsName.replace("'", "''");
		String query = "Select * from news_following where name = '" + newsName + "'"
				+ " OR name = '" + newsName.trim() + "'";

		Cursor cursor = db.rawQuery(query, null);
		// Only the number of matching rows is used; none of the selected columns are read.
		int count = cursor.getCount();

		if (count > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	/**
	 * Empties the stored bookmarks that saveBookmarks(list) inserts and getBookmarks reads.
	 */
	public synchronized void clearBookmarks(){
		db.delete("bookmarks_table", null, null);
	}
	
	/**
	 * Picks banners from the newspaper banner table by the type code passed in. Type 11 ignores
	 * dates and device and takes rows of that exact stored type; types 3, 2 and 5 take rows live
	 * at currentDate for this store and device, or for device '0', and then filter on the stored
	 * type. Any other code leaves cur null, the NullPointerException at moveToFirst is caught, and
	 * an empty list comes back.
	 */
	public synchronized ArrayList<Banners> getBanners(String age_rate, String currentDate, String store_id, int type, String device) throws SQLiteException {
		
		ArrayList<Banners> bannersList = new ArrayList<Banners>();
		Cursor cur = null;
		// All values are bound as strings against text columns, so these comparisons are text
		// comparisons; dates compare in time order only while they share one fixed-width form,
		// such as ten-digit second timestamps.
		String query = "SELECT * FROM newspaper_banners_table WHERE age_rating <=? AND start_date <=? AND end_date >? AND store_id =? AND (device =? OR device ='0')";
		// currentDate is bound twice, once for start_date <= now and once for end_date > now, so a
		// banner is live from its start up to but not including its end.
		String[] queryArgs = new String[]{String.valueOf(age_rate), String.valueOf(currentDate), String.valueOf(currentDate), String.valueOf(store_id), String.valueOf(device)};
		try {
			// Type 11 uses a plain distinct query and skips the date and device window entirely.
			if(type == 11){
				cur = db.query(true, "newspaper_banners_table", null, "age_rating<=? AND store_id=? AND type=?",
						new String[]{String.valueOf(age_rate), String.valueOf(store_id), String.valueOf(type)},
						null, null, null, null);
				
			}else if(type == 3){
				// Type 3 keeps every live banner except those stored with type 3 or 5; the stored
				// types are compared as quoted text.
				query+=" AND (type !='3' AND type !='5')";
				cur = db.rawQuery(query, queryArgs);
				
			}else if(type == 2){
				// Type 2 keeps only live banners stored with type 5, 2 or 1.
				query+=" AND (type ='5' OR type ='2' OR type ='1')";
				cur = db.rawQuery(query, queryArgs);
				
			}else if(type == 5){
				// Type 5 keeps every live banner whose stored type is not 5.
				query+=" AND (type != '5')";
				cur = db.rawQuery(query, queryArgs);
			}
			
			if(cur.moveToFirst()){
				do {
					Banners mBanners = new Banners();
					
					mBanners.setBan_id(cur.getString(cur.getColumnIndex("ban_id")));
					mBanners.setName(cur.getString(cur.getColumnIndex("name")));
					mBanners.setImage(cur.getString(cur.getColumnIndex("image")));
					mBanners.setUnit_id(cur.getString(cur.getColumnIndex("unit_id")));
					mBanners.setType(cur.getString(cur.getColumnIndex("type")));
					mBanners.setStart_date(cur.getString(cur.getColumnIndex("start_date")));
					mBanners.setEnd_date(cur.getString(cur.getColumnIndex("end_date")));
					mBanners.setItem_type(cur.getString(cur.getColumnIndex("item_type")));
					mBanners.setAge_rating(cur.getString(cur.getColumnIndex("age_rating")));
					mBanners.setDevice(cur.getString(cur.getColumnIndex("device")));
					
					bannersList.add(mBanners);
				} while (cur.moveToNext());
			}
			
			if(cur!=null && !cur.isClosed()){
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(cur!= null && !cur.isClosed()){
				cur.close();
			}
		}
		
		return bannersList;
	}
	
	/**
	 * Reports whether a magazine's cached metadata is older than one day, reading lud as a
	 * millisecond timestamp. The flag starts true, so a missing row, a null or empty lud, or one
	 * that will not parse all count as expired. Example: lud 1,000,000 and now 87,400,001 differ
	 * by 86,400,001 ms, just over a day, so the result is true.
	 */
	public synchronized boolean isMetadataExpired(String mag_id){
		boolean isExpired = true;
		String query = "SELECT * FROM magazine_metadata_table WHERE magazineid = ?";
		// The query runs before the try, so a SQL error here propagates to the caller instead of
		// producing true.
		Cursor cr = db.rawQuery(query, new String[]{String.valueOf(mag_id)});
		
		try {
			if (cr.moveToFirst()) {
				String last_updated_time = cr.getString(cr.getColumnIndex("lud"));
				if (last_updated_time != null && !last_updated_time.equalsIgnoreCase("")) {
					long curtime = System.currentTimeMillis();

					long diffmillis = curtime - Long.parseLong(last_updated_time);
					// 1000*60*60*24 is 86,400,000; it is computed in int, fits, and is widened for
					// the long comparison. A difference of exactly one day still counts as fresh.
					if (diffmillis > 1000 * 60 * 60 * 24) { // Data expired more than 1 day
						isExpired = true;
					} else { // Data not expired locally
						isExpired = false;
					}
				}
			}
			if (cr != null) {
				cr.close();
			}

		} catch (Exception e) {
			// Any failure while reading is treated as stale data.
			isExpired = true;
		}
		
		return isExpired;
	}
	
	/**
	 * clippings_table has no key, so every row carrying this cid is removed, including repeats
	 * added by saveClipping.
	 */
	public synchronized void deleteClipping(String clipping_id){
		db.delete("clippings_table", "cid=?", new String[]{clipping_id});
	}
	
	/**
	 * Loads one user's saved news articles into a single NewsLiveModel, sorted newest first by
	 * savedtime. A failure anywhere, including a savedtime that will not parse during the sort, is
	 * printed and the model is returned without setAddArticles having been called.
	 */
	public synchronized NewsLiveModel getSavedNews(String clientid){

		NewsLiveModel mResultArticle = new NewsLiveModel();
		ArrayList<NewsLiveModel.Article> articleList = new ArrayList<NewsLiveModel.Article>();
		Cursor cursor = null;
		try {
			cursor = db.query("news_saved_articles", null, "uid=?",
					new String[]{clientid}, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					// Article is an inner class, so each article is created through the outer
					// model object.
					NewsLiveModel.Article mArticle = mResultArticle.new Article();


					mArticle.setTitle(cursor.getString(cursor.getColumnIndex("headline")));
					mArticle.setThumb(cursor.getString(cursor.getColumnIndex("articlethumb")));
					mArticle.setDate(cursor.getString(cursor.getColumnIndex("articledate")));
					mArticle.setSrcname(cursor.getString(cursor.getColumnIndex("source")));
					mArticle.setShortDesc(cursor.getString(cursor.getColumnIndex("shortdescription")));
					mArticle.setUrl(cursor.getString(cursor.getColumnIndex("detailurl")));
					mArticle.setSrc_id(cursor.getString(cursor.getColumnIndex("sourceid")));
					mArticle.setSavedTime(cursor.getString(cursor.getColumnIndex("savedtime")));
					// The text "null" stored for a missing source is shown as an empty name; a
					// real SQL NULL would throw at equals and end the read through the catch.
					if (mArticle.getSrcname().equals("null")) {
						mArticle.setSrcname("");
					}


					articleList.add(mArticle);
				} while (cursor.moveToNext());
			}

			// newest saved first
			Collections.sort(articleList, new Comparator<NewsLiveModel.Article>() {

				@Override
				public int compare(NewsLiveModel.Article lhs, NewsLiveModel.Article rhs) {
					// savedtime may be stored with a fractional part, e.g. "1700000000123.45";
					// only the digits before the dot are parsed, giving 1700000000123.
					Long lhsMills;
					Long rhsMills;
					if(lhs.getSavedTime().contains(".")) {
						lhsMills = Long.parseLong((lhs.getSavedTime().split("\\.")[0]));
					}else {
						lhsMills = Long.parseLong(lhs.getSavedTime());
					}
					if(rhs.getSavedTime().contains(".")) {
						rhsMills = Long.parseLong((rhs.getSavedTime().split("\\.")[0]));
					}else {
						rhsMills = Long.parseLong(rhs.getSavedTime());
					}
					// Comparing right to left sorts in descending order, so the most recently
					// saved article comes first.
					return rhsMills.compareTo(lhsMills);
				}
			});

			mResultArticle.setAddArticles(articleList);

		} catch (Exception e) {
			e.printStackTrace();
		} finally{			
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return mResultArticle;

	
	}

	
	/**
	 * Starts from "0" and returns "1" when the issue has a row in purchase_table; only when it has
	 * none does it consult the purchased article table. Errors are printed and also sent to
	 * CrashReporter, and leave the status as it was at that moment.
	 */
	public String getPurchaseStatus(String issueId,String articleId){

		Cursor cursor = null;
		Cursor cursor1 = null;
		String purchaseStatus="0";

		try {
			String[] columns11 = {"iss_id"};
			cursor1=db.query("purchase_table",columns11,"iss_id=?",
					new String[]{issueId},null, null, null);
			// Only the presence of a row matters; nothing from the purchase row is read.
			if(cursor1 !=null && cursor1.getCount()>0){
				purchaseStatus="1";
			}else{
				String[] columns = {"art_id"};
				cursor=db.query("purchased_article_table",columns,"art_id=?",
						new String[]{articleId},null, null, null);
				if(cursor!=null && cursor.getCount()>0){
					if(cursor.getString(cursor.getColumnIndex("pf")).equals("1")){
						purchaseStatus="1";
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.recordException2(e);
		}finally {
			// Both cursors are closed in finally because either branch may have opened one before
			// failing.
			if (cursor1 != null && !cursor1.isClosed()) cursor1.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
			return purchaseStatus;
	}
	
	/**
	 * Empties the favourites that saveFavorites fills and that getFavorites, getFavoriteMagazines
	 * and isFavorite read.
	 */
	public synchronized void clearFavorites(){
		db.delete("favorites_table", null, null);
	}
	
	/**
	 * Returns only the detailurl values of a user's saved news articles, in table order and with
	 * duplicates kept. Index 0 is valid because the projection has that single column.
	 */
	public synchronized ArrayList<String> getSavedArticleUrls(String clientid){
		
		ArrayList<String> reArticleURLList =  new ArrayList<String>();

		Cursor cursor = null;
		try {

			cursor = db.query("news_saved_articles", new String[]{"detailurl"}, "uid=?",
					new String[]{clientid}, null, null, null);

			if (cursor.moveToFirst()) {
				do {

					reArticleURLList.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return reArticleURLList;
	}

	/**
	 * Checks sqlite_master for any schema object whose tbl_name equals tableName; DISTINCT folds a
	 * table and its indexes into one row. With openDb true it first opens a handle if none is
	 * open, and opening is what makes the helper run onCreate or onUpgrade. getReadableDatabase
	 * normally returns the same writable handle. With openDb false, db must already be open.
	 */
	public boolean tableExists(String tableName, boolean openDb) {
		if(openDb) {
			if(db == null || !db.isOpen()) {
				db = dbHelper.getReadableDatabase();
			}
		}
		// The = test on sqlite_master uses SQLite's default binary collation, so the table name
		// must match in case.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Removes follows with this exact name for every user, since uid is not part of the condition;
	 * both placeholders receive the same name. Errors are printed and swallowed.
	 */
	public synchronized void deleteFollowingNews(String sourceName){
		try {
			db.delete("news_following", "name=? OR name=? ", new String[] {sourceName,sourceName});
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Lists device items joined with their issue rows on editionId, adding a download percentage
	 * to each. For every joined row a second query reads download_per_table with item_id bound to
	 * userId; when that finds no row the percentage is "0". Fields are built as "" + value, so a
	 * SQL NULL becomes the text "null" rather than null.
	 */
	public synchronized ArrayList<OnMyDevice> getOnMyDevices(String userId, String userBehaviour) {

		if(userBehaviour!=null){
			userBehaviour.equals("");
		}

		String sql;
		sql = "SELECT * FROM onmydevice_table INNER JOIN issues_table ON onmydevice_table.editionId=issues_table.editionId";
		// Each issues_table row that shares an editionId with a device row produces its own result
		// row, so one edition stored under several magazine or item ids appears more than once.
		Cursor res = db.rawQuery(sql, null);

				ArrayList<OnMyDevice> offlineData = new ArrayList<OnMyDevice>();
				try {
					if (res != null) {
						if (res.moveToFirst()) {
							do {

								OnMyDevice detail = new OnMyDevice();
								detail.setMid("" + res.getString(res
										.getColumnIndex("magazineId")));
								detail.setMn("" + res.getString(res
										.getColumnIndex("magName")));
								detail.setEid("" + res.getString(res
										.getColumnIndex("editionId")));
								detail.setEn("" + res.getString(res
										.getColumnIndex("editionName")));
								detail.setLastreadissue("" + res.getString(res
										.getColumnIndex("lastread")));
								detail.setFormatType("" + res.getString(res
										.getColumnIndex("formatType")));
								detail.setLastReadMilliSec("" + res.getString(res
										.getColumnIndex("lastReadMilliSec")));
								detail.setAuthour("" + res.getString(res
										.getColumnIndex("bookAuthor")));
								detail.setDownloadType("" + res.getString(res
										.getColumnIndex("downloadtype")));
								detail.setIssueImage("" + res.getString(res
										.getColumnIndex("editionImage")));
								// One extra query per device row; it is closed before the next
								// pass, so at most two cursors are open at once.
								Cursor per = db.query("download_per_table", new String[]{"download_per"}, "mag_id=? AND edition_id =? AND item_id=?"
										, new String[]{detail.getMid(), detail.getEid(),userId}, null, null, null);
								if (per.moveToFirst()) {
									detail.setDownloadPercentage(per.getString(0));
								} else {
									detail.setDownloadPercentage("0"); // default value
								}
								if(per != null) per.close();
								offlineData.add(detail);
							} while (res.moveToNext());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (res != null) res.close();
				}

				return offlineData;
	}

	/**
	 * Opens the shared database, creating or upgrading it on first use, stores the handle in db
	 * and returns this so calls can be chained, e.g. new
	 * MagazineDao(ctx).openWritableDatabase().getUserDetails().
	 */
	public MagazineDao openWritableDatabase() throws SQLException{
		synchronized (this) {
			SQLiteOpenHelper helper = dbHelper;
			if(helper != null) {
				db = helper.getWritableDatabase();
			}
		}
		return this;
	}

	/**
	 * Same effect as clearLibraryUsers2, written as raw SQL rather than through delete.
	 */
	public synchronized void clearLibraryUsers(){
		db.execSQL("delete from library_user_table");
	}

	/**
	 * Returns a one-element list whose model holds a Detail for every saved news row with this
	 * detailurl; with no match that model holds an empty list. The outer list is filled only at
	 * the end of the try, so after any error it comes back empty.
	 */
	public synchronized ArrayList<DetailArticleModel> getArticleDetails(String URL){

		ArrayList<DetailArticleModel> detailArticleModelList = new ArrayList<DetailArticleModel>();

		DetailArticleModel mDetailArticle = new DetailArticleModel();
		Cursor cursor = null;
		try {
			ArrayList<DetailArticleModel.Detail> detailList = new ArrayList<DetailArticleModel.Detail>();
			cursor = db.query("news_saved_articles", null, "detailurl=?",
					new String[]{URL}, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					// Detail is an inner class, so it is created through the single model that
					// will hold the whole list.
					DetailArticleModel.Detail mDetail = mDetailArticle.new Detail();

					mDetail.setHeadline(cursor.getString(cursor.getColumnIndex("headline")));
					mDetail.setDate(cursor.getString(cursor.getColumnIndex("date")));
					mDetail.setCity(cursor.getString(cursor.getColumnIndex("city")));
					mDetail.setCitydate(cursor.getString(cursor.getColumnIndex("citydate")));
					mDetail.setBody(cursor.getString(cursor.getColumnIndex("body")));
					mDetail.setWeburl(cursor.getString(cursor.getColumnIndex("weburl")));
					mDetail.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					mDetail.setVideo(cursor.getString(cursor.getColumnIndex("video")));
					mDetail.setLowres(cursor.getString(cursor.getColumnIndex("lowres")));
					mDetail.setHighres(cursor.getString(cursor.getColumnIndex("highres")));
					mDetail.setFormat(cursor.getString(cursor.getColumnIndex("format")));

					// catid is parsed as an int; a null or non-numeric value throws and the whole
					// result comes back as an empty list.
					mDetail.setCatid(Integer.parseInt(cursor.getString(cursor.getColumnIndex("catid"))));
					mDetail.setKeywordfile(cursor.getString(cursor.getColumnIndex("keywordfile")));
					mDetail.setSrcname(cursor.getString(cursor.getColumnIndex("source")));
					mDetail.setAddeddate(cursor.getString(cursor.getColumnIndex("articledate")));
					detailList.add(mDetail);

				} while (cursor.moveToNext());
			}
			mDetailArticle.setDetail(detailList);
			detailArticleModelList.add(mDetailArticle);

		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return detailArticleModelList;
	
	}


	/**
	 * Removes every device row for this edition, whatever its magazine or item id. It returns
	 * false only when delete throws SQLException and true otherwise, even when nothing matched.
	 */
	public synchronized Boolean deleteOnMyDevice(String eid){
		try {
			db.delete("onmydevice_table", "editionId=?", new String[]{String.valueOf(eid)});
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}
	
	/**
	 * Empties the gold table that saveMagGold appends to, so a fresh list can replace the old one.
	 */
	public synchronized void clearGoldTable(){
		db.delete("mag_gold_table", null, null);
		
	}
	



    /**
     * Builds the top-level categories of one item type, those with main_cat_id "0", each with its
     * subcategories, keeps only those whose is_fav parses to a number above 0, and sorts them. A
     * category whose is_fav is empty or non-numeric is dropped after its parse error is printed.
     * Subcategories are loaded before that test, so they are fetched for dropped categories too.
     */
    public synchronized ArrayList<Category> getCategories(String magzineType) throws SQLiteException {
        ArrayList<Category> categoryList = new ArrayList<>();
        Cursor c = null, c1 = null;
        try {
            // In SQLite a double-quoted token that names no column is read as a string, so "0"
            // here compares main_cat_id with the text '0', the value saveCategories stores for
            // top-level rows.
            c = db.query(true, "category_table", null, "main_cat_id=\"0\" AND item_type=?",
                    new String[]{String.valueOf(magzineType)}, null, null, null, null);
            if (c.moveToFirst()) {
                do {
                    Category category = new Category(null, null, null, null);
                    String m_catId = c.getString(c.getColumnIndex("category_id"));
                    category.setCategory_id(m_catId);
                    category.setItem_type(c.getString(c.getColumnIndex("item_type")));
                    category.setName(c.getString(c.getColumnIndex("name")));
                    category.setImage(c.getString(c.getColumnIndex("image")));
                    category.setIs_fav(c.getString(c.getColumnIndex("is_fav")));
                    ArrayList<SubCategory> subCategoryList = new ArrayList<>();
                    // One query per top-level category finds the rows that name it as their main
                    // category within the same item type.
                    c1 = db.query(true, "category_table", null, "main_cat_id=? AND item_type=?",
                            new String[]{String.valueOf(m_catId), String.valueOf(magzineType)}, null, null, null, null);
                    if (c1.moveToFirst()) {
                        do {
                            SubCategory sub_cat = new SubCategory(null, null, null, null);
                            sub_cat.setCategory_id(c1.getString(c1.getColumnIndex("category_id")));
                            sub_cat.setName(c1.getString(c1.getColumnIndex("name")));
                            sub_cat.setImage(c1.getString(c1.getColumnIndex("image")));
                            sub_cat.setMaincategory(c1.getString(c1.getColumnIndex("main_cat_id")));
                            subCategoryList.add(sub_cat);
                        } while (c1.moveToNext());
                    }
                    category.setSubcategory(subCategoryList);
                    try {
                        int is_fav_int = Integer.parseInt(category.getIs_fav());
                        if (is_fav_int > 0)
                            categoryList.add(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
            if (c1 != null && !c1.isClosed())
                c1.close();
            if (c != null && !c.isClosed())
                c.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c1 != null && !c1.isClosed())
                c1.close();
            if (c != null && !c.isClosed())
                c.close();
        }

        // Collections.sort needs Category to be Comparable, and the order is whatever its
        // compareTo defines; the sort runs outside the try, so a partial list after an error is
        // still sorted.
        Collections.sort(categoryList);
        return categoryList;
    }


    /**
     * Reads stores by column position, 0 to 3 being store id, name, country code and flag, the
     * order in which createTables declares the country table; changing the column order of that
     * CREATE statement would shift these fields.
     */
    public synchronized ArrayList<Stores> getCountries() {
        ArrayList<Stores> storesList = new ArrayList<>();
        Cursor c = db.rawQuery("select * from country", null);
        if (c.moveToFirst()) {
            do {
                Stores stores = new Stores();
                stores.setStore_id(c.getString(0));
                stores.setStore_name(c.getString(1));
                stores.setCountry_code(c.getString(2));
                stores.setFlag(c.getString(3));
                storesList.add(stores);
            } while (c.moveToNext());

        }
        return storesList;

    }





    /**
     * Empties purchase_table, the table read by the purchase lookups and refilled by
     * savePurchasedMagazines.
     */
    public synchronized void clearPurchases() {

        db.delete("purchase_table", null, null);

    }

    //get all the issue id's of the magzine id
    public synchronized ArrayList<String> getIssueIdsByMagId(String magid) {
        // Collects the issue ids of every purchase row for this magazine, for any user; "" + value
        // turns a NULL id into the text "null".
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = null;
        try {
            String selection = "mid=?";
            String[] selectArgs = {magid};
            c = db.query("purchase_table", new String[]{"iss_id"}, selection,
                    selectArgs, null, null, null);
            if (c.moveToFirst()) {
                do {
                    ids.add("" + c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return ids;
    }



    /**
     * Reads purchase_table by column position. In its declared order (uid, ad, mid, iss_id,
     * iss_img, iss_name, mag_name) positions 2, 3, 4 and 5 are mid, iss_id, iss_img and iss_name.
     * iss_id is the primary key, so at most one purchase comes back.
     */
    public  synchronized ArrayList<Purchases> getPurchasesByIssueId(String issueid) {
        ArrayList<Purchases> purchases = new ArrayList<>();
        Cursor c = db.rawQuery("select * from purchase_table where iss_id=?", new String[]{String.valueOf(issueid)});
        if (c.moveToFirst()) {
            do {
                Purchases magPurchase = new Purchases();
                magPurchase.setMagId(c.getString(2));
                magPurchase.setIssueId(c.getString(3));
                magPurchase.setImagePath(c.getString(4));
                magPurchase.setMagName(c.getString(5));
                purchases.add(magPurchase);

            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return purchases;

    }

    /**
     * Deletes the saved article with this id for every user, since uid is not part of the
     * condition.
     */
    public synchronized void deleteSavedArticle(String articleId) {
        String whereClause = "art_id=?";
        String[] whereArgs = {articleId};
        db.delete("saved_article_table", whereClause, whereArgs);
    }


    /**
     * Wraps every row of subscription_table, whichever user it belongs to, in a PurchaseLists.
     * Only the first list is filled, and each entry carries the magazine id, the added date and
     * the subscription flag.
     */
    public  synchronized PurchaseLists getSubscriptions(String UserId) {
        PurchaseLists list = new PurchaseLists();
        String query = "SELECT * from subscription_table";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    Purchases magPurchase = new Purchases();
                    magPurchase.setMagId(c.getString(c.getColumnIndex("mid")));
                    magPurchase.setMagAdddedDate(c.getString(c.getColumnIndex("ad")));
                    magPurchase.setSubscription(true);
                    list.purchases.add(magPurchase);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return list;
    }

    /**
     * Reads by position in purchase_table's declared order: 2 mid, 3 iss_id, 4 iss_img, 5
     * iss_name, 6 mag_name. A missing user simply yields an empty list.
     */
    public synchronized ArrayList<Purchases> getPurchasesByUser(String UserId) {
        ArrayList<Purchases> purchases = new ArrayList<>();
        Cursor c = db.rawQuery("select * from purchase_table where uid=?", new String[]{String.valueOf(UserId)});
        if (c.moveToFirst()) {
            do {
                Purchases magPurchase = new Purchases();
                magPurchase.setMagId(c.getString(2));
                magPurchase.setIssueId(c.getString(3));
                magPurchase.setImagePath(c.getString(4));
                magPurchase.setIssName(c.getString(5));
                magPurchase.setMagName(c.getString(6));
                purchases.add(magPurchase);

            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return purchases;
    }

    /**
     * Empties saved_article_table for all users.
     */
    public synchronized void clearSavedArticles() {
        db.delete("saved_article_table", null, null);

    }


    /**
     * Joins favourites with cached magazine metadata, keeps magazines whose ageRate is at most
     * age_rate, and orders them by the favourite's lud, newest first. A null or empty age_rate
     * becomes "8". An empty langCode is turned into the sentinel "mag_lang='All'", which like
     * "All" skips the language filter; any other value is one language code or a comma-separated
     * list. A null langCode throws at equals and is caught, giving an empty list.
     */
    public synchronized ArrayList<Purchases> getFavoriteMagazines(String age_rate, String langCode) {
        ArrayList<Purchases> list = new ArrayList<>();
        Cursor c = null;
        try {
            if (age_rate == null || age_rate.isEmpty()) {
                age_rate = "8";
            }
            if (langCode.equals("")) {
                langCode = "mag_lang='All'";
            }
            if (langCode.equals("mag_lang='All'") || langCode.equals("All")) {
                String query = "SELECT magazine_metadata_table.magazineName, magazine_metadata_table.editionImage"
                        + ", magazine_metadata_table.ageRate"
                        + ", favorites_table.mid FROM magazine_metadata_table INNER JOIN favorites_table"
                        + " ON favorites_table.mid=magazine_metadata_table.magazineid"
                        + " where magazine_metadata_table.ageRate<=" + age_rate + " ORDER BY favorites_table.lud DESC ";
                c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    do {
                        Purchases magModel = new Purchases();
                        magModel.setMagId(c.getString(c.getColumnIndex("mid")));
                        magModel.setMagName(c.getString(c.getColumnIndex("magazineName")));
                        magModel.setImagePath(c.getString(c.getColumnIndex("editionImage")));
                        magModel.setSubscription(false);
                        // Whether repeats are dropped depends on how Purchases defines equals; the
                        // join itself can return one row per matching favourite.
                        if (!list.contains(magModel))
                            list.add(magModel);
                    } while (c.moveToNext());
                }
            } else {
                StringBuffer sb = new StringBuffer();
                ArrayList<String> langArgs = new ArrayList<>();
                // A list such as "en,fr" becomes "magazine_metadata_table.langCode= ? OR
                // magazine_metadata_table.langCode= ?" with en and fr bound in that order; a
                // single code gives one term.
                if (langCode.contains(",")) {
                    String langCode_spl[] = langCode.split(",");
                    for (int lang_len = 0; lang_len < langCode_spl.length; lang_len++) {
                        if (lang_len != 0)
                            sb.append(" OR ");
                        sb.append("magazine_metadata_table.langCode= ?");
                        langArgs.add(langCode_spl[lang_len]);
                    }

                } else {
                    sb.append("magazine_metadata_table.langCode= ?");
                    langArgs.add(langCode);
                }
                String query = "SELECT magazine_metadata_table.magazineName, magazine_metadata_table.editionImage"
                        + ", magazine_metadata_table.ageRate"
                        + ", favorites_table.mid FROM magazine_metadata_table INNER JOIN favorites_table"
                        + " ON favorites_table.mid=magazine_metadata_table.magazineid"
                        + " where magazine_metadata_table.ageRate<=" + age_rate + " AND " + sb + " ORDER BY favorites_table.lud DESC ";
                // The language codes are bound as arguments, in the order the placeholders were
                // appended.
                c = db.rawQuery(query, langArgs.toArray(new String[0]));
                if (c.moveToFirst()) {
                    do {
                        Purchases purchase = new Purchases();
                        purchase.setMagId(c.getString(c.getColumnIndex("mid")));
                        purchase.setMagName(c.getString(c.getColumnIndex("magazineName")));
                        purchase.setImagePath(c.getString(c.getColumnIndex("editionImage")));
                        purchase.setSubscription(false);
                        if (!list.contains(purchase))
                            list.add(purchase);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return list;
    }

    /**
     * Search notes in user clipping(s) records meeting against the criteria
     * provided by client code
     *
     * @param searchText
     * @param uid
     * @param itemType
     * @return ArrayList<Clippings> The list of search results
     */
    public ArrayList<Clippings> searchClippings(CharSequence searchText, String uid, String itemType) {
        Cursor cursor = null;
        ArrayList<Clippings> clippings = new ArrayList<Clippings>();
        // Matches on the notes column only, and compares status with itemType. Both the prefix
        // pattern text% and the substring pattern %text% are bound. SQLite's LIKE ignores case for
        // ASCII letters, so "tax" finds "Tax receipts", and any % or _ in the search text acts as
        // a wildcard. There is no try block, so SQL errors reach the caller.
        String selection = "SELECT * FROM clippings_table"
                + " WHERE uid=?"
                + " AND status=?"
                + " AND (notes LIKE ?"
                + " OR notes LIKE ?)"
                + " ORDER BY ad DESC";
        String[] selectArgs = {String.valueOf(uid), String.valueOf(itemType), searchText + "%", "%" + searchText + "%"};
        cursor = db.rawQuery(selection, selectArgs);
        if (cursor.moveToFirst()) {
            do {
                Clippings clipping = new Clippings();
                clipping.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                clipping.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                clipping.setPage(cursor.getString(cursor.getColumnIndex("page")));
                clipping.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                clipping.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                clipping.setAd(cursor.getString(cursor.getColumnIndex("ad")));
                clipping.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                clipping.setIid(cursor.getString(cursor.getColumnIndex("iid")));
                clippings.add(clipping);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return clippings;
    }



    /**
     * Empties subscription_table; saveSubscribedMagazines calls this before inserting the new
     * list.
     */
    public  synchronized void clearSubscriptions() {
        db.delete("subscription_table", null, null);

    }


    //get a saved article of the user

    public synchronized GetArticle getSavedArticle(String userid, String artid) {
        // Returns null when the user has no row for this article. With several rows, each replaces
        // getarticleobj, so the last one read is returned. The columns map one to one onto those
        // that saveArticle writes.
        String query = "SELECT * FROM saved_article_table WHERE uid=?" +
                " AND art_id=?";
        Cursor c = null;
        GetArticle getarticleobj = null;
        try {
            c = db.rawQuery(query, new String[]{String.valueOf(userid), String.valueOf(artid)});
            if (c != null && c.moveToFirst()) {
                do {
                    GetArticle getArticle = new GetArticle();
                    // a row that fails halfway is still returned as far as it was read
                    getarticleobj = getArticle;
                    getArticle.setSection(c.getString(c.getColumnIndex("section")));
                    getArticle.setArticlerange(c.getString(c.getColumnIndex("art_range")));
                    getArticle.setMagzTitle(c.getString(c.getColumnIndex("mag_title")));
                    getArticle.setTitle(c.getString(c.getColumnIndex("title")));
                    getArticle.setMagzByline(c.getString(c.getColumnIndex("magzs_by_line")));
                    getArticle.setAuthor(c.getString(c.getColumnIndex("author")));
                    getArticle.setPublishDate(c.getString(c.getColumnIndex("publish_date")));
                    getArticle.setAbstract(c.getString(c.getColumnIndex("abstract")));
                    getArticle.setStart(c.getString(c.getColumnIndex("start")));
                    getArticle.setEnd(c.getString(c.getColumnIndex("end")));
                    getArticle.setArticletype(c.getString(c.getColumnIndex("art_type")));
                    getArticle.setEditorRating(c.getString(c.getColumnIndex("editor_rating")));
                    getArticle.setKeywords(c.getString(c.getColumnIndex("keywords")));
                    getArticle.setNotes(c.getString(c.getColumnIndex("notes")));
                    getArticle.setMagazineName(c.getString(c.getColumnIndex("mag_name")));
                    getArticle.setIssueName(c.getString(c.getColumnIndex("iss_name")));
                    getArticle.setMagazineID(c.getString(c.getColumnIndex("mag_id")));
                    getArticle.setIssueID(c.getString(c.getColumnIndex("iss_id")));
                    getArticle.setArticleID(c.getString(c.getColumnIndex("art_id")));
                    getArticle.setSocialTags(c.getString(c.getColumnIndex("social_tag")));
                    getArticle.setTaxonomy(c.getString(c.getColumnIndex("taxonomy")));
                    getArticle.setAdded_by(c.getString(c.getColumnIndex("added_by")));
                    getArticle.setShortDesc(c.getString(c.getColumnIndex("short_desc")));
                    getArticle.setSubCategories(c.getString(c.getColumnIndex("sub_cat")));
                    getArticle.setMagCat(c.getString(c.getColumnIndex("mag_cat")));
                    getArticle.setCountry(c.getString(c.getColumnIndex("country")));
                    getArticle.setLangcode(c.getString(c.getColumnIndex("lang_code")));
                    getArticle.setIsRecommend(c.getString(c.getColumnIndex("is_recomend")));
                    getArticle.setRecomdesc(c.getString(c.getColumnIndex("recomend_desc")));
                    getArticle.setArticleContent(c.getString(c.getColumnIndex("art_content")));
                    getArticle.setCoverImage(c.getString(c.getColumnIndex("cover_img")));
                    getArticle.setIdent(c.getString(c.getColumnIndex("ident")));
                    getArticle.setTier(c.getString(c.getColumnIndex("tier")));
                    getArticle.setPrefImg(c.getString(c.getColumnIndex("pref_img")));
                    getArticle.setPrefimgwidth(c.getString(c.getColumnIndex("img_owidth")));
                    getArticle.setPrefimgheight(c.getString(c.getColumnIndex("img_oheight")));
                    getArticle.setArtUrl(c.getString(c.getColumnIndex("art_url")));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (c != null && !c.isClosed())
                c.close();
        }
        return getarticleobj;
    }

    /**
     * Loads every magazine whose age_rate as an integer is at most ageRate and whose last issue
     * date is nonzero, ordered by mag_tpc as an integer, highest first, then filters the names in
     * Java. A name is kept when, lowercased and stripped of quotes, it contains the quote-stripped
     * search text; "life" matches "Outdoor Life". An empty ageRate becomes "8".
     */
    public synchronized ArrayList<Magazines> searchMagazines(CharSequence searcText, String ageRate) {
        long atm = System.currentTimeMillis();
        if (ageRate.equals("")) {
            ageRate = "8";
        }
        if (searcText.toString().contains("'")) {
            searcText = searcText.toString().replace("'", "''");
        }
        ArrayList<Magazines> magazine_data = new ArrayList<>();
        ArrayList<Magazines> magazine_list = new ArrayList<>();
        Cursor c = null;
        // ageRate is written into the SQL text, not bound, so it must be numeric text.
        String query = "SELECT * FROM magazine_table WHERE  CAST (age_rate AS INTEGER)<=" + ageRate + " AND and_lst_iss_date!=0" + " ORDER BY CAST (mag_tpc AS INTEGER)" + " DESC";
        c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                Magazines magazines = new Magazines();
                magazines.setMn(c.getString(c.getColumnIndex("mag_name")));
                magazines.setAn_lmi(c.getString(c.getColumnIndex("and_lst_mag_img")));
                magazines.setMid(c.getString(c.getColumnIndex("mid")));
                magazines.setTpc(c.getString(c.getColumnIndex("mag_tpc")));
                magazines.setAr(c.getString(c.getColumnIndex("age_rate")));
                magazines.setMg(c.getString(c.getColumnIndex("evrorex_gold")));
                magazine_data.add(magazines);

            } while (c.moveToNext());
            // Filtering happens only after all rows are read, so the database returns every
            // eligible magazine whatever the search text.
            for (Magazines magzObj : magazine_data) {
                if (magzObj.getMn().replace("'", "").toLowerCase().contains(searcText.toString().replace("'", "")))
                    magazine_list.add(magzObj);
            }

        }
        if (magazine_data.size() > 0)
            magazine_data.clear();
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return magazine_list;

    }

    /**
     * Removes a queued row from bookmarksub_table; deleteBookmark2 removes from bookmarks_table
     * instead.
     */
    public  synchronized void deleteBookmark(String bookMarkId) {
        String selection = "id=?";
        String selectArgs[] = {bookMarkId};
        db.delete("bookmarksub_table", selection, selectArgs);

    }


    /**
     * Get saved articles ids of a user by userId
     *
     * @param userId The userId of the requesting user
     * @return ArrayList<String>
     */

    public synchronized ArrayList<String> getSavedArticleIds(String userId) {
        Cursor cursor = null;
        ArrayList<String> articleIds = new ArrayList<String>();
        // Only art_id is selected; rows come back in table order, with no ORDER BY.
        String selection = "SELECT art_id FROM saved_article_table WHERE uid=?";
        try {
            cursor = db.rawQuery(selection, new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("art_id"));
                    articleIds.add(id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return articleIds;
    }






	/**
	 * Results come from magazines whose integer age rating is at most age_rate, that have a
	 * nonzero last Android issue date, and whose evrorex_gold column equals magVt exactly. They
	 * are grouped so each mid appears once and ordered by mag_tpc as an integer, highest first.
	 * age_rate and magVt are joined into the SQL text, while the search text is bound as
	 * arguments.
	 */
	public synchronized ArrayList<Magazines> searchMagazines(CharSequence s,
			String age_rate, String magVt) {
		ArrayList<Magazines> mlist = new ArrayList<Magazines>();
		String sort;

		// mag_tpc is the only sort column; it is cast to an integer so "10" ranks above "9".
		sort = "mag_tpc";
		// The statement is split around the search placeholders and assembled below, so the GROUP
		// BY and ORDER BY follow the closing parenthesis. magVt is wrapped in double quotes, which
		// SQLite reads as a string literal only because no column has that name; a magVt equal to
		// a column name such as mid would be read as that column.
		String query = "SELECT * FROM magazine_table WHERE "
				+ " CAST (age_rate AS INTEGER)<="

				+ age_rate+ " AND and_lst_iss_date!=0"
				+ " AND evrorex_gold=\""+magVt+"\"" +

				" AND (mag_name LIKE ", query2 = " GROUP BY mid ORDER BY CAST ("
						+ sort + " AS INTEGER)"
						
						;

		// Appending DESC puts the highest integer mag_tpc first.
		query2 += " DESC";
		// The search text is matched as a prefix or anywhere in the name
		Cursor m = db.rawQuery(query + " ? OR mag_name LIKE ?)" + query2,
				new String[] { s + "%", "%" + s + "%" });
		if (m.moveToFirst()) {
			do {
				Magazines mag = new Magazines();

				mag.setAn_lmi(m.getString(m.getColumnIndex("and_lst_mag_img")));
				mag.setAr(m.getString(m.getColumnIndex("age_rate")));

				mag.setSt(m.getString(m.getColumnIndex("status")));
				mag.setLud(m.getString(m.getColumnIndex("lastupddate")));
				mag.setMiv(m.getString(m.getColumnIndex("mag_iss_ver")));
				mag.setAn_fid(m.getString(m.getColumnIndex("and_frst_iss_date")));
				mag.setAn_lid(m.getString(m.getColumnIndex("and_lst_iss_date")));
				mag.setAn_lii(m.getString(m.getColumnIndex("and_lst_iss_id")));

				mag.setMn(m.getString(m.getColumnIndex("mag_name")));
				mag.setMcv(m.getString(m.getColumnIndex("mag_cdn_ver")));
				mag.setMv(m.getString(m.getColumnIndex("mag_ver")));
				mag.setMid(m.getString(m.getColumnIndex("mid")));
				mag.setMmv(m.getString(m.getColumnIndex("mag_meta_ver")));
				mag.setMg(m.getString(m.getColumnIndex("evrorex_gold")));

				mag.setLang(m.getString(m.getColumnIndex("mag_lang")));
				mag.setTpc(m.getString(m.getColumnIndex("mag_tpc")));


				mlist.add(mag);
			} while (m.moveToNext());

		}
		if (m != null && !m.isClosed()) {
			m.close();
		}

		return mlist;

	}

	/**
	 * Removes from bookmarks_table by id, for any user.
	 */
	public synchronized void deleteBookmark2(String bookmarkId)
	{
		db.delete("bookmarks_table", "id=?", new String[] { bookmarkId });
	}

	/**
	 * Lists a user's saved articles newest first by the autoincrement id. Every text column except
	 * art_id and art_url is turned from null into "", and the magazine title column supplies the
	 * article title.
	 */
	public synchronized ArrayList<GetDetailedArticles.Articles> getSavedArticles(String uid) {
		ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<GetDetailedArticles.Articles>();

		GetDetailedArticles detailedArticles = new GetDetailedArticles();
		Cursor cursor=null;

		String list_query = "SELECT * FROM saved_article_table WHERE uid=? ORDER BY id DESC";

		try {
			cursor = db.rawQuery(list_query, new String[] { uid });

			if (cursor != null && cursor.moveToFirst()) {
				do {

					GetDetailedArticles.Articles article = detailedArticles.new Articles();

					article.setArtid(cursor.getString(cursor.getColumnIndex("art_id")));
					// Each nullable column is read twice, once for the null test and once for the
					// value.
					article.setMagid(cursor.getString(cursor.getColumnIndex("mag_id")) == null ? "" : cursor.getString(cursor.getColumnIndex("mag_id")));
					article.setIssueid(cursor.getString(cursor.getColumnIndex("iss_id")) == null ? "" : cursor.getString(cursor.getColumnIndex("iss_id")));
					article.setMagname(cursor.getString(cursor.getColumnIndex("mag_name")) == null ? "" : cursor.getString(cursor.getColumnIndex("mag_name")));
					article.setIssuename(cursor.getString(cursor.getColumnIndex("iss_name")) == null ? "" :cursor.getString(cursor.getColumnIndex("iss_name")));
					article.setTitle(cursor.getString(cursor.getColumnIndex("mag_title")) == null ? "" : cursor.getString(cursor.getColumnIndex("mag_title")));
					article.setDate(cursor.getString(cursor.getColumnIndex("publish_date")) == null ? "" : cursor.getString(cursor.getColumnIndex("publish_date")));
					article.setThumb(cursor.getString(cursor.getColumnIndex("pref_img")) == null ? "" : cursor.getString(cursor.getColumnIndex("pref_img")));
					article.setShort_desc(cursor.getString(cursor.getColumnIndex("short_desc")) == null ? "" : cursor.getString(cursor.getColumnIndex("short_desc")));
					article.setUrl(cursor.getString(cursor.getColumnIndex("art_url")));

					articles.add(article);

				} while (cursor.moveToNext());
			}


		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return articles;

	}

	/**
	 * Update only: if saveIssues has not yet created the (magazine, edition, item) row, nothing is
	 * written. download_per is stored as text, e.g. "45". Errors are printed and swallowed.
	 */
	public synchronized void updateDownloadPercent(String magId, String issueId,String itemId,String downloadPercentage,String currentList){
		try{
			ContentValues values = new ContentValues();
			values.put("download_per", downloadPercentage);
			db.update("download_per_table", values,
					"mag_id=? AND edition_id=? AND item_id=?",
					new String[] { magId, issueId, itemId });
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	// Delete favorite
	public synchronized void deleteFavorite(String mid) {
		db.delete("favorites_table", "mid=?", new String[] { mid });
	}

	/**
	 * Returns the start and end dates of every subscription row for this magazine, whichever user
	 * it belongs to.
	 */
	public synchronized ArrayList<GetSubscribedIssues> getSubscriptions2(String mid) {
		ArrayList<GetSubscribedIssues> lists = new ArrayList<GetSubscribedIssues>();
		Cursor c = null;

		try {
			c = db.query("subscription_table", new String[] { "sd",
							"ed" },
					"mid=?", new String[] { mid }, null, null, null);
			if (c.moveToFirst()) {
				do {
					GetSubscribedIssues gets=new GetSubscribedIssues();
					gets.setStartDate(c.getString(c.getColumnIndex("sd")));
					gets.setEndDate(c.getString(c.getColumnIndex("ed")));
					lists.add(gets);

				} while (c.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return lists;

	}


	/**
	 * Like updateDownloadPercent, but on the library table, which has no item column, and again
	 * only when saveIssues has seeded the row.
	 */
	public synchronized void updateLibraryDownloadPercent(String magId, String issueId,String downloadPercentage){
		try{
			ContentValues values = new ContentValues();
			values.put("download_per", downloadPercentage);
			db.update("download_per_table_library", values,
					"mag_id=? AND edition_id=?",
					new String[] { magId, issueId});
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Removes queued favourite changes for this magazine and item type, whatever their process
	 * value; queueFavoriteUpdate adds them.
	 */
	public synchronized void deleteFavoriteItem(String mid,String itemType){
		db.delete("favorites_update_table", "mid=? AND itemtype=?",
				new String[] {mid,itemType});
	}

	/**
	 * Returns one Purchases per subscribed magazine that also has cached metadata: the inner join
	 * drops subscriptions without a metadata row, and GROUP BY folds repeated rows of one magazine
	 * into one.
	 */
	public synchronized ArrayList<Purchases> getPurchases() {

		Cursor cursor = db.rawQuery("SELECT * FROM subscription_table INNER JOIN magazine_metadata_table ON subscription_table.mid=magazine_metadata_table.magazineid GROUP BY magazine_metadata_table.magazineid", null);

		ArrayList<Purchases> purchases = new ArrayList<Purchases>();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Purchases purchases1 = new Purchases();
					purchases1.setMagId(cursor.getString(cursor.getColumnIndex("mid")));
					purchases1.setMagName(cursor.getString(cursor.getColumnIndex("magazineName")));
					purchases.add(purchases1);
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}

		return purchases;
	}


	/**
	 * Works in two passes: first it reads every device row with itemId "1" into memory and closes
	 * the cursor, then it changes each whose downloadtype is "2" to "-1". Other values, including
	 * a NULL read as "null", are left alone. On the update path saveOnMyDevice refuses to write
	 * "-1", so this is where that value comes from.
	 */
	public void resetDownloadTypes() {

		Cursor cursor = null;
		ArrayList<OnMyDevice> onMyDevices= new ArrayList<>();
		try {

			cursor = db.query("onmydevice_table", null, "itemId =? ", new String[] {"1"}, null, null, null);
			if (cursor.moveToFirst()) {
				do {

					OnMyDevice onMyDevice= new OnMyDevice("","","","","","","","","");
					onMyDevice.setMid(""+cursor.getString(cursor.getColumnIndex("magazineId")));
					onMyDevice.setMn(""+cursor.getString(cursor.getColumnIndex("magName")));
					onMyDevice.setEid(""+cursor.getString(cursor.getColumnIndex("editionId")));
					onMyDevice.setEn(""+cursor.getString(cursor.getColumnIndex("editionName")));
					onMyDevice.setLastreadissue(""+cursor.getString(cursor.getColumnIndex("lastread")));
					onMyDevice.setFormatType(""+cursor.getString(cursor.getColumnIndex("formatType")));
					onMyDevice.setLastReadMilliSec(""+cursor.getString(cursor.getColumnIndex("lastReadMilliSec")));
					onMyDevice.setAuthour(""+cursor.getString(cursor.getColumnIndex("bookAuthor")));
					onMyDevice.setDownloadType(""+cursor.getString(cursor.getColumnIndex("downloadtype")));
					onMyDevices.add(onMyDevice);

				} while (cursor.moveToNext());

			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}


		if(onMyDevices.size()>0){

			for(int i=0;i<onMyDevices.size();i++){

				if(onMyDevices.get(i).getDownloadType().equals("2")){

					ContentValues values = new ContentValues();
					values.put("downloadtype", "-1");
					// The update is keyed on magazine, item "1" and edition together, so only that
					// one device entry changes.
					db.update("onmydevice_table", values, "magazineId =? AND itemId =? AND editionId =?",
							new String[]{onMyDevices.get(i).getMid(), "1", onMyDevices.get(i).getEid()});

				}
			}
		}
		onMyDevices.clear();

	}


	/**
	 * Removes every community notification; deleteNotifications("") calls this as well.
	 */
	public void deleteCommunityNotifications(){

		db.delete("community_notification_table", null ,null);

	}

	/**
	 * Replaces the stored table of contents of an edition with the given entries, the rows that
	 * getArticleKeywords reads.
	 */
	public synchronized void saveTableOfContents(String magazineId, String editionId, List<Article_keywords> entries) {
		// Deleting first means the new list replaces the old entries instead of merging with them,
		// and an empty list just clears the edition.
		db.delete("issue_table_of_contents", "magazineId=? AND editionId=?", new String[] { magazineId, editionId });
		for (Article_keywords entry : entries) {
			ContentValues values = new ContentValues();
			values.put("magazineId", magazineId);
			values.put("editionId", editionId);
			values.put("pagenum", entry.getPagenum());
			values.put("artTitle", entry.getArt_title());
			values.put("art_description", entry.getArt_description());
			values.put("section", entry.getSection());
			db.insert("issue_table_of_contents", null, values);
		}
	}

	/**
	 * Returns the table of contents that saveTableOfContents stored for one edition, in table
	 * order since no ORDER BY is given; "" + value turns a NULL field into "null".
	 */
	public synchronized ArrayList<Article_keywords> getArticleKeywords(String publication_id, String edition_id) {
		ArrayList<Article_keywords> article_keywords= new ArrayList<>();
		Cursor cursor=null;
		try{
			cursor = db.query("issue_table_of_contents", null, "magazineId=? AND editionId=?",
					new String[] { publication_id, edition_id }, null, null, null);
			// On a fresh cursor moveToNext moves to the first row just as moveToFirst would, so
			// the first entry is not skipped.
			if (cursor.moveToNext()) {
				do {
					Article_keywords keywords = new Article_keywords();
					keywords.setPagenum("" + cursor.getString(cursor.getColumnIndex("pagenum")));
					keywords.setArt_title("" + cursor.getString(cursor.getColumnIndex("artTitle")));
					keywords.setArt_description(""+cursor.getString(cursor.getColumnIndex("art_description")));
					keywords.setSection(""+cursor.getString(cursor.getColumnIndex("section")));

					article_keywords.add(keywords);


				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();

		}finally

	{
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

		return article_keywords;
	}

	/**
	 * Sets read_status to the given value on every notification currently at "0", one update per
	 * row keyed by unqid. Rows sharing a unqid are updated together. Errors are printed and
	 * swallowed.
	 */
	public void markNotificationsRead(String read_status) {

		Cursor c = null;
		String notify_key = "";
		ContentValues values = new ContentValues();
		values.put("read_status", read_status);

		try {
			c = db.query("evrorex_notification_table", null, "read_status=?", new String[] { "0" }, null, null, null);
			if(c != null && c.moveToFirst())
			{
				do {

					notify_key = c.getString(c.getColumnIndex("unqid"));
					db.update("evrorex_notification_table", values, "unqid=?", new String[] { notify_key });

				} while (c.moveToNext());

			}


		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}

	}

	/**
	 * Returns true only when the caller's version number is greater than the integer stored at
	 * position 1 of the magazine row selected with SELECT *. Example: stored 3 and "4" gives true,
	 * "3" gives false. A missing row, a null cdnVersion or text that is not an integer all end in
	 * false.
	 */
	public boolean isUpdateAvailable(String mid, String cdnVersion){
		Cursor c = null;
		try {
			c = db.query(true, "magazine_table", null,
					"mid=?", new String[] { mid }, null, null,
					null, null);
			
			if(c != null && c.getCount() > 0 && c.moveToFirst()){

				int mag_cdn_version = 0;
				int prev_mag_cdn_version = Integer.valueOf(c.getString(1));
				if(cdnVersion != null){

					mag_cdn_version = Integer.valueOf(cdnVersion);

					if(mag_cdn_version > prev_mag_cdn_version)
					return true;
					else
					return false;
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return false;	

	}

	/**
	 * Fills one UserDetails from user_details. saveUserDetails keeps that table to one row by
	 * updating all rows or inserting the first, and if several exist the last one read wins.
	 * gender and year fall back to "0" when empty or null: "" + NULL gives "null", which is caught
	 * by the second test.
	 */
	public synchronized UserDetails getUserDetails() throws SQLiteException {

		Cursor cursor = null;
		UserDetails  userDetails= new UserDetails();
		try {

			cursor = db.query(true, "user_details", null, null, null, null, null,null,null);
			if (cursor.moveToFirst()) {
				do {
					userDetails.setUuID(cursor.getString(cursor.getColumnIndex("uuid")));
					userDetails.setStoreID(cursor.getString(cursor.getColumnIndex("store_id")));
					userDetails.setCountry_Code(cursor.getString(cursor.getColumnIndex("country_code")));
					userDetails.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
					userDetails.setLibUsrId(""+cursor.getString(cursor.getColumnIndex("lib_usr_id")));
					userDetails.setUsrFName(cursor.getString(cursor.getColumnIndex("usr_f_name")));
					userDetails.setUsrEmail(cursor.getString(cursor.getColumnIndex("usr_email")));
					userDetails.setUsrImg(cursor.getString(cursor.getColumnIndex("usr_img")));
					userDetails.setFb_graphid(cursor.getString(cursor.getColumnIndex("fb_graph_id")));
					userDetails.setLast_sync_time(cursor.getString(cursor.getColumnIndex("last_sync_time")));
					userDetails.setAgeRating(cursor.getString(cursor.getColumnIndex("age_rating")));
					userDetails.setIsFBUser(cursor.getString(cursor.getColumnIndex("is_fb_usr")));

					// Prefixing with "" turns a NULL into the text "null" so the checks below can
					// use equals safely.
					String gender=""+cursor.getString(cursor.getColumnIndex("gender"));
					String year=""+cursor.getString(cursor.getColumnIndex("year"));

					if(gender.equals("") || gender.equals("null")){
						gender="0";
					}
					if(year.equals("") || year.equals("null")){
						year="0";
					}
					userDetails.setGender(gender);
					userDetails.setYear(year);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return userDetails;

	}

	/**
	 * Sets read_status to "1" for this unqid, but only after a lookup finds the row; an unknown id
	 * changes nothing.
	 */
	public void markNotificationRead(String notify_key) {

		Cursor c = null;
		ContentValues values = new ContentValues();
		values.put("read_status", "1");

		try {
			c = db.query("evrorex_notification_table", null, "unqid=?", new String[] { notify_key }, null, null, null);
			if(c != null && c.moveToFirst())
			{
				db.update("evrorex_notification_table", values, "unqid=?", new String[] { notify_key });
			}


		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}

	}
	/**
	 * Returns the stored ads of one magazine in table order; with checkPage true the loop stops
	 * after the first, so the list holds at most one ad.
	 */
	public ArrayList<Interactive> getInteractiveAds( String magid , boolean checkPage) {
		ArrayList<Interactive> interactiveAds = new ArrayList<Interactive>();

		Cursor cursor = null;
		try{
			cursor = db.query("ad_campaign_table", null, "mid=?", new String[]{magid}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Interactive interactive=new Interactive();
					interactive.setCampid(cursor.getString(cursor.getColumnIndex("camp_id")));
					interactive.setAid(cursor.getString(cursor.getColumnIndex("aid")));
					interactive.setInterid(cursor.getString(cursor.getColumnIndex("inter_id")));
					interactive.setPath(cursor.getString(cursor.getColumnIndex("path")));
					interactive.setType(cursor.getString(cursor.getColumnIndex("type")));
					interactive.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					interactive.setImpval(cursor.getString(cursor.getColumnIndex("impval")));
					interactive.setCampfq(cursor.getString(cursor.getColumnIndex("campfq")));
					interactive.setInterfq(cursor.getString(cursor.getColumnIndex("interfq")));
					interactive.setDevicesupported(cursor.getString(cursor.getColumnIndex("devicesupported")));
					interactive.setPage(cursor.getString(cursor.getColumnIndex("page")));

					interactive.setPread(cursor.getString(cursor.getColumnIndex("pread")));
					interactive.setAdafter(cursor.getString(cursor.getColumnIndex("adafter")));
					interactive.setSt(cursor.getString(cursor.getColumnIndex("st")));
					interactive.setEd(cursor.getString(cursor.getColumnIndex("ed")));
					interactive.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
					interactiveAds.add(interactive);

					// Only the first ad is wanted when checking a page
					if(checkPage){
						break;
					}


				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return interactiveAds;
	}

	/**
	 * Fills only the CDN version and the first and last Android issue dates from the magazine row;
	 * every other field keeps the empty string passed to the constructor. No row gives an empty
	 * list.
	 */
	public synchronized ArrayList<GetMagazineData> getMagazineInfo(String magId) {
		Cursor cursor = null;
		ArrayList<GetMagazineData> magazineData=new ArrayList<GetMagazineData>();
		try {
			cursor = db.query("magazine_table", null, "mid=?", new String[] {magId}, null, null, null);
			if(cursor.moveToFirst()){
				GetMagazineData getMagazineData = new GetMagazineData("","","","","","","","","","","","","","","","","","","","","","","","");
				getMagazineData.setMag_cdn_ver(cursor.getString(cursor.getColumnIndex("mag_cdn_ver")));
				getMagazineData.setAnd_first_issue_date(cursor.getString(cursor.getColumnIndex("and_frst_iss_date")));
				getMagazineData.setAnd_last_issue_date(cursor.getString(cursor.getColumnIndex("and_lst_iss_date")));

				magazineData.add(getMagazineData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return magazineData;
	}


	/**
	 * Updates the issues row for (magazineId, eid) and upserts its format row with itemid "1" from the
	 * first format only. Exceptions are printed and swallowed, so a failure partway leaves earlier
	 * writes in place.
	 */
	public synchronized void saveIssue(CurrentIssue item, String magazineId, String eid) {
		Cursor imgCursor = null;

		try {
			// Only the issue fields listed below are written; name, description, image and publish
			// date keep the values saveIssues stored.
			ContentValues initialValues = new ContentValues();
			initialValues.put("numberofSupplements",item.getNumberofSupplements());
			initialValues.put("is_portrait",item.getIsPortrait());
			initialValues.put("is_lndscape",item.getIsLndscape());
			// is_sharing is stored through toString, so a null flag throws here and aborts the
			// whole save before anything is written.
			initialValues.put("is_sharing",item.getIsSharing().toString());
			initialValues.put("isPreviewAvailable",item.getIsPreviewAvailable());

			initialValues.put("ismagfly",item.getIsmagfly());
			initialValues.put("editionPrice",item.getEditionPrice());
			initialValues.put("editionPriceIdentifier",item.getEditionPriceIdentifier());

			// Prices and ad pages are stored as ";# "-separated fields, each entry ending in " :#"
			List<DiffPrice> getdiffprice1 = item.getDiffPrice();
			// Example: one price with origin US, currency USD, country US and price 1.99 becomes
			// "US;# USD;# US;# 1.99 :#". getIssues splits on " :#" and ";#" and trims each field,
			// which removes the spaces.
			if (getdiffprice1.size() > 0) {
				StringBuffer strb1 = new StringBuffer();
				for (int i = 0; i < item.getDiffPrice().size(); i++) {
					strb1.append(item.getDiffPrice().get(i).getOrigin()+";# "+
							item.getDiffPrice().get(i).getCurrencycode()+";# "
							+ item.getDiffPrice().get(i).getCountrycode()
							+ ";# "
							+ item.getDiffPrice().get(i).getPrice()
							+ " :#");
				}
				initialValues.put("diffPrice",
						strb1.toString());
			} else {
				initialValues.put("diffPrice", "");
			}

			List<AdvertisementPage> advpages = item.getAdvPages();
			if(advpages.size() > 0){
				StringBuffer strb = new StringBuffer();
				for(int i = 0; i< advpages.size();i++){
					// Each page entry starts with a space; the trim in getIssues removes it along
					// with the spaces after each ";#".
					strb.append(" "+advpages.get(i).getTitle()+
							";# "+advpages.get(i).getPage()+
							";# "+advpages.get(i).getUrl()+
							";# "+advpages.get(i).getPagetype()+
							" :#");
				}
				initialValues.put("advPages",strb.toString());
			}else{
				initialValues.put("advPages", "");
			}
			
			// Update only: if saveIssues has not created the issue row for this magazine and
			// edition, no issue fields are stored.
			db.update("issues_table", initialValues,"magazineId = ? AND editionId = ?",
					new String[] { magazineId, eid });
			// The lookup matches edition and item only, while the update below also matches the
			// magazine id.
			imgCursor = db
					.query("formats_table",
							null,
							"edition_id=? AND itemid=?",
							new String[] { eid, "1" }, null, null, null);

			try {

				ContentValues digitalIssueValue = new ContentValues();

				digitalIssueValue.put("itemid","1"); 
				digitalIssueValue.put("magazineId",magazineId);
				digitalIssueValue.put("edition_id",eid);
				// Only the first format is stored; an empty format list throws here, the inner
				// catch prints it, and the issue row written above stays changed.
				digitalIssueValue.put("format_type",item.getFormats().get(0).getFormatType());
				digitalIssueValue.put("path", item.getFormats().get(0).getPath());  
				digitalIssueValue.put("number_pages",item.getFormats().get(0).getNumberPages()); 
				digitalIssueValue.put("preview",item.getFormats().get(0).getPreview()); 
				digitalIssueValue.put("version",item.getFormats().get(0).getVersion());	 
				digitalIssueValue.put("minversion",item.getFormats().get(0).getMinversion());					 
				digitalIssueValue.put("is_rht_lft",item.getFormats().get(0).getIsRhtLft());					 
				digitalIssueValue.put("issthree",item.getFormats().get(0).getIssthree());					 
				digitalIssueValue.put("is_sei",item.getFormats().get(0).getIsSei());
				digitalIssueValue.put("bucketname",item.getFormats().get(0).getBucketname());					 
				digitalIssueValue.put("enc_pwd",
						item.getFormats().get(0).getEncPwd());

				digitalIssueValue.put("strPreviewPath",item.getFormats().get(0).getStrPreviewPath());					 	

				// edition_id is the primary key of formats_table, so there is one format row per
				// edition whatever its magazine or item id.
				if (imgCursor.moveToFirst()) {

					db.update("formats_table",
							digitalIssueValue,
							"magazineId=? AND edition_id=? AND itemid=?",
									new String[] { magazineId, eid, "1" });
				} else {
					db.insert("formats_table", null,
							digitalIssueValue);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally {

				if (imgCursor != null && !imgCursor.isClosed()) {
					imgCursor.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (imgCursor != null && !imgCursor.isClosed()) {
				imgCursor.close();
			}
		}
	}

	/**
	 * Rebuilds the configuration that saveAppConfig stored, one model per row, including the
	 * banner list and the home and issue texts decoded from their packed strings.
	 */
	public synchronized ArrayList<AppConfigModel> getAppConfigs() throws SQLiteException{
		ArrayList<AppConfigModel> appConfigList = new ArrayList<>();
		Cursor cursor = null;

		try {
			cursor = db.query(true, "gold_magazine_count", null, null,
					null, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {

					AppConfigModel model = new AppConfigModel();

					model.setIssues(cursor.getString(cursor.getColumnIndex("issues")));

					model.setMags(cursor.getString(cursor.getColumnIndex("mags")));

					model.setFree_trial(cursor.getString(cursor.getColumnIndex("free_trial")));
					model.setIsTrialAvailable(cursor.getString(cursor.getColumnIndex("is_trial_available")));

					model.setDefault_banner(cursor.getString(cursor.getColumnIndex("default_banners")));

					ArrayList<AppConfigModel.HomePageBanners> banners = new ArrayList<>();
					String changedBannerString = cursor.getString(cursor.getColumnIndex("store_banners"));
					if(changedBannerString != null && !changedBannerString.isEmpty()){
						// Example: saveAppConfig stores " 5;# a.png :# 7;# b.png :#". Splitting on
						// " :#" gives " 5;# a.png" and " 7;# b.png", Java dropping the trailing
						// empty piece, and splitting each on ";#" gives " 5" and " a.png". Nothing
						// is trimmed, so the leading spaces stay in the store id and the thumb.
						String[] bannerString = changedBannerString.split(" :#");
						for(int i = 0;i < bannerString.length;i++){
							String[] indivisualBanners = bannerString[i].split(";#");
							AppConfigModel.HomePageBanners banner = model.new HomePageBanners();
							banner.setStore_id(indivisualBanners[0]);
							banner.setThumb(indivisualBanners[1]);
							banners.add(banner);
						}
					}
					model.setBanners(banners);

					ArrayList<AppConfigModel.HomeText> homeTexts = new ArrayList<>();
					String homeTextString = cursor.getString(cursor.getColumnIndex("home_text"));
					if(homeTextString != null && !homeTextString.isEmpty()){
							AppConfigModel.HomeText homeText = model.new HomeText();
							// The text is "title;###type", e.g. "Read more;###1"; without the
							// separator index 1 throws and the whole read ends in the catch with
							// the models built so far.
							String[] title_Type = homeTextString.split(";###");
							homeText.setTitle(title_Type[0]);
							homeText.setType(title_Type[1]);

							homeTexts.add(homeText);
					}
					model.setHomeTexts(homeTexts);

					ArrayList<AppConfigModel.IssueText> issueTexts = new ArrayList<>();
					String issueTextString = cursor.getString(cursor.getColumnIndex("issue_text"));
					if(issueTextString != null && !issueTextString.isEmpty()){
						AppConfigModel.IssueText issueText = model.new IssueText();
						String[] title_Type = issueTextString.split(";###");
						issueText.setTitle(title_Type[0]);
						issueText.setType(title_Type[1]);

						issueTexts.add(issueText);
					}
					model.setIssueTexts(issueTexts);

					appConfigList.add(model);

				} while (cursor.moveToNext());

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

			if (cursor != null) {
				cursor.close();
			}

		}

		return appConfigList;
	}

	/**
	 * Inserts all ads for one magazine inside a single transaction, reusing one compiled statement
	 * and clearing its bindings after each row. Rows are appended, so deleteAdCampaign has to run
	 * first to replace a magazine's ads. bindString rejects null, so every field of every ad must
	 * be non-null.
	 */
	public void insertAdCampaigns(String mid, List<Interactive> interactiveAds) {

		db.beginTransaction();
		SQLiteStatement insertStmt = db.compileStatement("INSERT INTO ad_campaign_table (mid, camp_id, aid, inter_id, path, type, title, impval, campfq, interfq, devicesupported, page, pread, adafter, st, ed, thumb) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		for(Interactive interactive : interactiveAds){
			insertStmt.bindString(1, mid);
			insertStmt.bindString(2, interactive.getCampid());
			insertStmt.bindString(3, interactive.getAid());
			insertStmt.bindString(4, interactive.getInterid());
			insertStmt.bindString(5, interactive.getPath());
			insertStmt.bindString(6, interactive.getType());
			insertStmt.bindString(7, interactive.getTitle());
			insertStmt.bindString(8, interactive.getImpval());
			insertStmt.bindString(9, interactive.getCampfq());
			insertStmt.bindString(10, interactive.getInterfq());
			insertStmt.bindString(11, interactive.getDevicesupported());
			insertStmt.bindString(12, interactive.getPage());
			insertStmt.bindString(13, interactive.getPread());
			insertStmt.bindString(14, interactive.getAdafter());
			insertStmt.bindString(15, interactive.getSt());
			insertStmt.bindString(16, interactive.getEd());
			insertStmt.bindString(17, interactive.getThumb());

			insertStmt.executeInsert();
			insertStmt.clearBindings();
		}

		// Marking the transaction successful before ending it is what commits the inserts; ending
		// it without this call rolls them back.
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Writes the issue image, issue name and magazine name onto the purchase row with this iss_id;
	 * if savePurchasedMagazines has not created that row, nothing is stored. The lookup cursor is
	 * only opened and closed.
	 */
	public synchronized void updatePurchase(String userId, String issueid, String issueImage,String issueName,
			String magName) {
		Cursor purchaseCursor = null;
		try {
			purchaseCursor= db.query(true, "purchase_table", null, "iss_id=?", new String[] { String.valueOf(issueid) }, null, null, null, null);

			try{
				ContentValues initialValues = new ContentValues();
				initialValues.put("iss_img", issueImage);
				initialValues.put("iss_name",issueName);
				initialValues.put("mag_name", magName);

				db.update("purchase_table", initialValues,
						"iss_id=?", new String[] { String.valueOf(issueid) });
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (purchaseCursor != null && !purchaseCursor.isClosed()) {
				purchaseCursor.close();
			}
		}

	}

	/**
	 * Same selection rules as getBanners, but on banners_table, the table saveBanners fills. Type
	 * 11 is written into the SQL in double quotes, which SQLite reads as the string '11'. Any type
	 * other than 11, 3, 2 or 5 leaves cursor null and ends in an empty list.
	 */
	public synchronized ArrayList<Banners> getBanners2(String ag, String currentTime, String storeid,
													   int type, String device) throws SQLiteException {

		ArrayList<Banners> allBanners = new ArrayList<Banners>();
		Cursor cursor = null;
		String qry = "SELECT * FROM banners_table WHERE age_rating <=? AND start_date <=? AND end_date >? AND store_id =? AND (device =? OR device ='0')";
		String[] qryArgs = new String[] { String.valueOf(ag), String.valueOf(currentTime),
				String.valueOf(currentTime), String.valueOf(storeid), String.valueOf(device) };

		try {
			if (type == 11) {
				cursor = db.query(true, "banners_table", null,
						"age_rating<=? AND store_id=? AND type=\"" + type
								+ "\"", new String[] { String.valueOf(ag), String.valueOf(storeid) },
						null, null, null, null);

			} else {
				if (type == 3) {
					qry += " AND (type !='3' AND type !='5')";
					cursor = db.rawQuery(qry, qryArgs);
				} else if (type == 2) {
					qry += " AND (type ='5' OR type ='2' OR type ='1')";
					cursor = db.rawQuery(qry, qryArgs);
				} else if (type == 5) {

					qry += " AND (type != '5')";
					cursor = db.rawQuery(qry, qryArgs);

				}

			}

			if (cursor.moveToFirst()) {
				do {

					Banners currentBanner = new Banners();

					currentBanner.setBan_id(cursor.getString(cursor
							.getColumnIndex("ban_id")));
					currentBanner.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					currentBanner.setImage(cursor.getString(cursor
							.getColumnIndex("image")));
					currentBanner.setUnit_id(cursor.getString(cursor
							.getColumnIndex("unit_id")));
					currentBanner.setType(cursor.getString(cursor
							.getColumnIndex("type")));
					currentBanner.setStart_date(cursor.getString(cursor
							.getColumnIndex("start_date")));
					currentBanner.setEnd_date(cursor.getString(cursor
							.getColumnIndex("end_date")));
					currentBanner.setItem_type(cursor.getString(cursor
							.getColumnIndex("item_type")));

					currentBanner.setAge_rating(cursor.getString(cursor
							.getColumnIndex("age_rating")));
					currentBanner.setDevice(cursor.getString(cursor.getColumnIndex("device")));
					allBanners.add(currentBanner);

				} while (cursor.moveToNext());

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return allBanners;
	}

	/**
	 * Inserts the configuration only when gold_magazine_count is empty; an existing row is left
	 * unchanged, so clearGoldMagazineCount must run first to replace it. Values are prefixed with
	 * "", so a null argument is stored as the text "null". Only the first home text and the first
	 * issue text are kept.
	 */
	public synchronized void saveAppConfig(String issues, String magazines, String free_trial,
										   ArrayList<AppConfigModel.HomePageBanners> banners,
										   String default_banners,ArrayList<AppConfigModel.HomeText> homeTextArray,
										   ArrayList<AppConfigModel.IssueText> issueTextArray, String isTrialAvailable) {
		try {
			Cursor countCursor = db.query("gold_magazine_count", null,
					null, null, null, null, null, null);

			ContentValues initialValues = new ContentValues();
			initialValues.put("issues", ""+issues);
			initialValues.put("mags", ""+magazines);
			initialValues.put("free_trial", ""+free_trial);
			initialValues.put("is_trial_available", ""+isTrialAvailable);

			try{
				initialValues.put("default_banners", ""+default_banners);
				if(banners != null && banners.size() > 0){
					StringBuffer strb = new StringBuffer();
					for(int i = 0; i< banners.size();i++){
						// Each banner becomes " storeId;# thumb :#", the form getAppConfigs splits
						// back apart.
						strb.append(" "+banners.get(i).getStore_id()+
								";# "+banners.get(i).getThumb()+
								" :#");
					}
					initialValues.put("store_banners",strb.toString());
				}else{
					initialValues.put("store_banners", "");
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			if(homeTextArray != null && homeTextArray.size() > 0) {
				// The title and type are joined with ";###", e.g. "Read more;###1".
				initialValues.put("home_text","" + homeTextArray.get(0).getTitle() + ";###" +
						homeTextArray.get(0).getType());
			}else{
				initialValues.put("home_text", "");
			}

			if(issueTextArray != null && issueTextArray.size() > 0){
				initialValues.put("issue_text",
						""+ issueTextArray.get(0).getTitle() + ";###" +
								issueTextArray.get(0).getType());
			}else {
				initialValues.put("issue_text", "");
			}

			// Inserting Row
			if (!countCursor.moveToFirst()) {
				db.insert("gold_magazine_count", null,
						initialValues);
			}

			if (countCursor != null && !countCursor.isClosed()) {
				countCursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Lists device entries joined with their issues, one row per magazine through GROUP BY,
	 * ordered by lastReadMilliSec as text, newest first for timestamps of equal length. SQLite
	 * does not define which row of a group is returned. downloadtype is bound to the item_id
	 * column of the percentage lookup, and a missing percentage row gives "0".
	 */
	public synchronized ArrayList<OnMyDevice> getOnMyDevices2(String downloadtype, String order) {

			ArrayList<OnMyDevice> onmydevice = new ArrayList<OnMyDevice>();
			Cursor onmydeviceCursor = null;
	
	
			if (order != null) {
				order.equals("");
			}
	
			String selectQuery = "SELECT * FROM onmydevice_table INNER JOIN issues_table ON onmydevice_table.editionId=issues_table.editionId GROUP BY issues_table.magazineId ORDER BY onmydevice_table.lastReadMilliSec DESC";
	
			onmydeviceCursor = db.rawQuery(selectQuery,null);
	
	
			try {
				if (onmydeviceCursor != null) {
					if (onmydeviceCursor.moveToFirst()) {
						do {
							
							OnMyDevice od = new OnMyDevice();
							od.setMid("" + onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("magazineId")));
							od.setMn("" + onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("magName")));
							
							od.setEid("" + onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("editionId")));
							od.setEn("" + onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("editionName")));
							
							od.setLastreadissue("" + onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("lastread")));
							od.setFormatType("" +onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("formatType")));
							od.setLastReadMilliSec("" + onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("lastReadMilliSec")));
							od.setAuthour("" +  onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("bookAuthor")));
							od.setDownloadType("" + onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("downloadtype")));
							od.setIssueImage(""+onmydeviceCursor.getString(onmydeviceCursor.getColumnIndex("editionImage")));


							// One percentage query per device row, closed before the next pass.
							Cursor c2 = db.query("download_per_table",
									new String[]{"download_per"},
									"mag_id=? AND edition_id =? AND item_id=?", new String[]{od.getMid(),
											od.getEid(), downloadtype}, null, null, null);

							if(c2.moveToFirst()){
								od.setDownloadPercentage(c2.getString(0));
							}
							else{
								od.setDownloadPercentage("0");
							}

							if(c2 != null){
								c2.close();
							}

							onmydevice.add(od);
						} while (onmydeviceCursor.moveToNext());
					}
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
	
				if (onmydeviceCursor != null) {
					onmydeviceCursor.close();
				}
			}
	
			return onmydevice;
		}

	/**
	 * articleid is the table's primary key, so REPLACE makes marking the same article twice leave
	 * a single row; a null id is stored as the text "null".
	 */
	public synchronized void markArticleRead(String articleid){

		  db.beginTransaction();
		  SQLiteStatement insertStmt =
		  db.compileStatement("REPLACE INTO article_read_table (articleid) values (?)");
		  insertStmt.bindString(1, ""+articleid);
		  insertStmt.executeInsert();		  
		  insertStmt.clearBindings();
		  
		  db.setTransactionSuccessful();
		  db.endTransaction();


	}

	/**
	 * Chooses a query from the issue id and menu value. With an issue id it filters by user, menu
	 * and issue; without one, by user and menu, or by user alone when the menu is empty. Every
	 * branch orders by bd descending as text. A null issueid or selectedMenu throws at the first
	 * string test and an empty list is returned.
	 */
	public synchronized ArrayList<Bookmarks> getBookmarks(String currentUserId, String selectedMenu,
														  String issueid, String ag) throws SQLiteException {

		ArrayList<Bookmarks> dataModelArray = new ArrayList<Bookmarks>();
		Cursor allDataCursor = null;
		try{
			if(!issueid.equalsIgnoreCase(""))
			{
				if(selectedMenu.equals("1"))
				{
					// A menu of "1" is written into the SQL as a number rather than bound; other
					// values go through placeholders.
					String selectQuery = "select * from bookmarks_table where uid=?"
							+" AND it="+selectedMenu
							+" AND iss_id=? ORDER BY bd DESC";

					allDataCursor = db.rawQuery(selectQuery, new String[] { String.valueOf(currentUserId), issueid });
				}
				else
				{

					allDataCursor = db.query("bookmarks_table", null,
							"uid=? AND it=? AND iss_id=?",
							new String[] {currentUserId
									,selectedMenu, issueid}, null, null,
							"bd DESC");

				}
			}
			else{
				if(!selectedMenu.equalsIgnoreCase("")){
					if(selectedMenu.equals("1")){
						String selectQuery = "select * from bookmarks_table where uid=?"
								+" AND it="+selectedMenu
								+" ORDER BY bd DESC";
						allDataCursor = db.rawQuery(selectQuery, new String[] { String.valueOf(currentUserId) });
					}
					else{

						allDataCursor = db.query("bookmarks_table", null,
								"uid=? AND it=?",
								new String[] {currentUserId
										,selectedMenu}, null, null,
								"bd DESC");
					}
				}
				else{
					if(selectedMenu.equals("1")){
						String selectQuery = "SELECT * FROM bookmarks_table INNER JOIN magazine_table ON "
								+"bookmarks_table.mid=magazine_table.mid where "
								+"magazine_table.age_rate<=? AND bookmarks_table.uid=?"
								+" ORDER BY bookmarks_table.bd DESC";

						allDataCursor = db.rawQuery(selectQuery, new String[] { String.valueOf(ag), String.valueOf(currentUserId) });
					}
					else{
						// With no issue and no menu, all of the user's bookmarks come back,
						// identical rows folded by the distinct flag.
						allDataCursor =db.query(true, "bookmarks_table", null,
								"uid=?", new String[] { String.valueOf(currentUserId) }, null, null, "bd DESC", null);
					}
				}
			}

			if (allDataCursor.moveToFirst()) {
				do {
					Bookmarks dataModel = new Bookmarks();

					dataModel.setUid(allDataCursor.getString(allDataCursor.getColumnIndex("uid")));
					dataModel.setBp(allDataCursor.getString(allDataCursor.getColumnIndex("bp")));
					dataModel.setIt(allDataCursor.getString(allDataCursor.getColumnIndex("it")));
					dataModel.setId(allDataCursor.getString(allDataCursor.getColumnIndex("id")));
					dataModel.setTit(allDataCursor.getString(allDataCursor.getColumnIndex("tit")));
					dataModel.setMid(allDataCursor.getString(allDataCursor.getColumnIndex("mid")));
					dataModel.setFt(allDataCursor.getString(allDataCursor.getColumnIndex("ft")));
					dataModel.setPi(allDataCursor.getString(allDataCursor.getColumnIndex("pi")));
					dataModel.setBd(allDataCursor.getString(allDataCursor.getColumnIndex("bd")));
					dataModel.setIss_id(allDataCursor.getString(allDataCursor.getColumnIndex("iss_id")));
					dataModel.setBt(allDataCursor.getString(allDataCursor.getColumnIndex("bt")));


					dataModelArray.add(dataModel);
				} while (allDataCursor.moveToNext());
			}

			if (allDataCursor != null) {
				allDataCursor.close();
			}

		}catch (Exception e){
			e.printStackTrace();

			if (allDataCursor != null) {
				allDataCursor.close();
			}

		}

		return dataModelArray;
	}

	
	
	/**
	 * Inserts the bookmarks in one transaction with a reused statement. Only the part of pi before
	 * the first "-" is kept, so "12-13" stores "12", and a null pi falls back to "0". A null bp,
	 * bd or bt is stored as "0"; uid, it, id, tit, mid, ft and iss_id must be non-null because
	 * bindString rejects null. Rows are appended, not merged.
	 */
	public synchronized void saveBookmarks(List<Bookmarks> savedItems) {
		if (savedItems == null || savedItems.size() <= 0) {
			return;
		}
		
		db.beginTransaction();
		SQLiteStatement stmt = db.compileStatement("INSERT INTO bookmarks_table (uid, bp, it, id, tit, mid, ft, pi, bd, iss_id, bt) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		for (Bookmarks data : savedItems) {
			String[] p = new String[] {};
			try {
				p = data.getPi().split("-");
			} catch (Exception e) {
				p = new String[] {"0"};
				e.printStackTrace();
			}
			stmt.bindString(1, data.getUid());
			if (data.getBp() != null) {
				stmt.bindString(2, data.getBp());
			} else {
				stmt.bindString(2, "0");
			}
			stmt.bindString(3, data.getIt());
			stmt.bindString(4, data.getId());
			stmt.bindString(5, data.getTit());
			stmt.bindString(6, data.getMid());
			stmt.bindString(7, data.getFt());
			stmt.bindString(8, p[0]);
			if (data.getBd() != null) {
				stmt.bindString(9, data.getBd());
			} else {
				stmt.bindString(9, "0");
			}
			stmt.bindString(10, data.getIss_id());
			if (data.getBt() != null) {
				stmt.bindString(11, data.getBt());
			} else {
				stmt.bindString(11, "0");
			}

			stmt.execute();
			stmt.clearBindings();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Builds the top-level categories of an item type, with their subcategories, like
	 * getCategories, but keeps every category whatever its is_fav and leaves them in query order.
	 */
	public synchronized ArrayList<Category> getCategories2(String itemType) throws SQLiteException {

		Cursor cursor = null;
		Cursor csr = null;
		ArrayList<Category> catList = new ArrayList<Category>();

		try {
			cursor = db.query(true, "category_table", null, "main_cat_id=\"0\" AND item_type=?", new String[] {itemType}, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					ArrayList<SubCategory> subcatList = new ArrayList<SubCategory>();
					Category category = new Category(null, null, null, null);
					String category_id = cursor.getString(cursor.getColumnIndex("category_id"));
					category.setCategory_id(category_id);
					category.setItem_type(cursor.getString(cursor.getColumnIndex("item_type")));
					category.setName(cursor.getString(cursor.getColumnIndex("name")));
					category.setImage(cursor.getString(cursor.getColumnIndex("image")));
					category.setIs_fav(cursor.getString(cursor.getColumnIndex("is_fav")));

					// sub categories of this main category
					csr = db.query(true, "category_table", null, "main_cat_id=? AND item_type=?", new String[] {category_id, itemType}, null, null, null, null);

					if (csr.moveToFirst()) {
						do {
							SubCategory subCategory = new SubCategory(null, null, null, null);
							subCategory.setCategory_id(csr.getString(csr.getColumnIndex("category_id")));
							subCategory.setName(csr.getString(csr.getColumnIndex("name")));
							subCategory.setImage(csr.getString(csr.getColumnIndex("image")));
							subCategory.setMaincategory(csr.getString(csr.getColumnIndex("main_cat_id")));

							subcatList.add(subCategory);

						} while (csr.moveToNext());
					}

					category.setSubcategory(subcatList);
					catList.add(category);

				} while (cursor.moveToNext());
			}

			if (csr != null && !csr.isClosed())
				csr.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (csr != null && !csr.isClosed())
				csr.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return catList;
	}

	/**
	 * Upserts one category's magazine list keyed by categoryid; mag_ids is replaced with the given
	 * text, not merged with what was stored before.
	 */
	public synchronized void saveMagCategory(String magId, String catId, String catDesc, String store_id) {
		Cursor cursor = null;

		try {
			cursor = db.query(true, "mag_cat", null, "categoryid=?", new String[] {catId}, null, null, null, null);

			ContentValues values = new ContentValues();
			values.put("categoryid", catId);
			values.put("mag_ids", magId);
			values.put("cat_desc", catDesc);
			values.put("store_id", store_id);
			if (cursor.moveToFirst()) {
				db.update("mag_cat", values, "categoryid=?", new String[] {catId});
			} else {
				db.insert("mag_cat", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

	}

	/**
	 * Returns the name of a category of item type "1" (the double quotes make SQLite read it as
	 * the string '1'); the last matching row wins, and no match gives "".
	 */
	public synchronized String getCategoryName(String category_id) throws SQLiteException {

		ArrayList<Category> catList = new ArrayList<Category>();
		String catName = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from category_table where category_id = ? AND item_type=\"1\"", new String[] {category_id});

			if (cursor.moveToFirst()) {
				do {
					ArrayList<SubCategory> subcatList = new ArrayList<SubCategory>();
					catName = cursor.getString(cursor.getColumnIndex("name"));

				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} 
		return catName;
	}
	
	 /**
	  * Upserts each article into the easy-read table. The existence check uses the method's itemId
	  * and issueId, while the stored magazine_id and edition_id come from each article, so the two
	  * have to agree for a later call to find the same row. Each article has its own try, so one
	  * failure does not stop the rest.
	  */
	 public synchronized void saveEasyReadArticles(String itemId, String issueId,
		      ArrayList<GetDetailedArticles.Articles> articlesList) {
		      for (GetDetailedArticles.Articles data : articlesList) {
		        ContentValues values = new ContentValues();
		        values.put("magazine_id", data.getMagid());
		        values.put("edition_id", data.getIssueid());
		        values.put("url", data.getUrl());
		        values.put("issue_name", data.getIssuename());
		        values.put("art_id", data.getArtid());
		        values.put("pgno", data.getPgno());
		        values.put("article_type", data.getArticletype());
		        values.put("mag_cat", data.getMagcat());
		        values.put("title", data.getTitle());
		        values.put("thumb", data.getThumb());
		        values.put("format", data.getFormat());
		        values.put("date", data.getDate());
		        values.put("mag_name", data.getMagname());
		        values.put("aType", data.getaType());
		        values.put("age_rate", data.getAgerate());
		        values.put("language", data.getLanguage());
		        values.put("totalPages", data.getTotalPages());
		        Cursor cur = null;
		        try {
		          cur =
		              db.query("issue_easyread_details", null,
		                  "magazine_id=? AND edition_id=? AND art_id=?", new String[] {itemId, issueId, data.getArtid()}, null,
		                  null, null);
		        
		          if (cur.moveToFirst()) {
		            db.update("issue_easyread_details", values, "magazine_id=? AND edition_id=? AND art_id=?", new String[] {itemId, issueId, data.getArtid()});
		          } else {
		            db.insert("issue_easyread_details", null, values);
		          }
		        } catch (Exception e) {
		          e.printStackTrace();
		        } finally {
		          if (cur != null && !cur.isClosed()) cur.close();
		        }
		      }
		  }
	 
	 /**
	  * Returns the name of a top-level category whose is_fav is exactly the text "1"; an is_fav of
	  * "2" does not match here, unlike the numeric test in getCategories. No match gives "".
	  */
	 public synchronized String getFavoriteCategoryName(String category_id) throws SQLiteException {

		Cursor cursor = null;
		String catName = "";
		try {
			String[] selectionArgs = { "0", "1", category_id };
			cursor = db.query(true, "category_table", null, "main_cat_id=? AND is_fav=? AND category_id=?",
					selectionArgs, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					catName = cursor.getString(cursor.getColumnIndex("name"));
				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} 
		return catName;
	}
	 
	/**
	 * Upserts the edition's two values keyed by magazine and edition; the key columns are added
	 * only on insert, since the update's condition already pins them.
	 */
	public synchronized void saveEditionDetail(String magId, String issueId, String seiFp, String seiPw) {
		ContentValues values = new ContentValues();
		values.put("sei_fp", seiFp);
		values.put("sei_pw", seiPw);

		Cursor cursor = null;
		try {
			cursor = db.query("edition_detail", null, "magazine_id=? AND edition_id=?", new String[] {magId, issueId}, null,
				null, null);
			if (cursor.getCount()>0) {
				db.update("edition_detail", values, "magazine_id=? AND edition_id=?", new String[]{magId, issueId});
			} else {
				values.put("magazine_id", magId);
				values.put("edition_id", issueId);
				db.insert("edition_detail", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	/**
	 * Stores a clip the server has just added, so the clip list shows it.
	 */
	public synchronized void saveClipping(Clippings clip) {
		// Plain insert: a clip whose cid already exists adds a second row, and deleteClipping
		// removes both.
		ContentValues values = new ContentValues();
		values.put("mid", clip.getMid());
		values.put("notes", clip.getNotes());
		values.put("page", clip.getPage());
		values.put("status", clip.getStatus());
		values.put("uid", clip.getUid());
		values.put("ad", clip.getAd());
		values.put("cid", clip.getCid());
		values.put("iid", clip.getIid());
		db.insert("clippings_table", null, values);
	}

	/**
	 * Returns a user's clips with the given status, newest first by the ad column compared as
	 * text.
	 */
	public synchronized ArrayList<Clippings> getClippings(String userId, String status) {
		ArrayList<Clippings> clipList = new ArrayList<Clippings>();
		Cursor cursor = null;
		
		try {
			String query = "uid=? AND status=?";
			cursor = db.query("clippings_table", null, query, new String[] {userId, status}, null, null, "ad DESC");

			if(cursor.moveToFirst()){
				do{
				Clippings clippings = new Clippings();
				clippings.setMid(cursor.getString(cursor.getColumnIndex("mid")));
				clippings.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
				clippings.setPage(cursor.getString(cursor.getColumnIndex("page")));
				clippings.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				clippings.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				clippings.setAd(cursor.getString(cursor.getColumnIndex("ad")));
				clippings.setCid(cursor.getString(cursor.getColumnIndex("cid")));
				clippings.setIid(cursor.getString(cursor.getColumnIndex("iid")));
				clipList.add(clippings);
				}while(cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return clipList;
	}

	/**
	 * Appends one row per article in a single transaction. The articleType column receives
	 * getArticletype, with null turned into "", while the aType column receives getaType; flag is
	 * stored as its decimal text. Every other bound value must be non-null because bindString
	 * rejects null. deleteIssueArticles clears these rows for a magazine.
	 */
	public synchronized void saveArticles(ArrayList<GetDetailedArticles.Articles> artList) {
		
		if(artList == null || artList.size() <= 0){
			return;
		}
		
		db.beginTransaction();
		SQLiteStatement stmt = db.compileStatement("INSERT INTO issue_article_list_table (url, magid, issueid, "+
												"issueName, artId, pgNo, articleType, magCat, title, shoetDesc, thumb, format, date, magName, aType, "+
												"ageRate, language, flag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		for (GetDetailedArticles.Articles data : artList) {
			String aType = "";
			if (data.getArticletype() != null) {
				aType = data.getArticletype();
			}
			stmt.bindString(1, data.getUrl());
			stmt.bindString(2, data.getMagid());
			stmt.bindString(3, data.getIssueid());
			stmt.bindString(4, data.getIssuename());
			stmt.bindString(5, data.getArtid());
			stmt.bindString(6, data.getPgno());
			stmt.bindString(7, aType);
			stmt.bindString(8, data.getMagcat());
			stmt.bindString(9, data.getTitle());
			stmt.bindString(10, data.getShort_desc());
			stmt.bindString(11, data.getThumb());
			stmt.bindString(12, data.getFormat());
			stmt.bindString(13, data.getDate());
			stmt.bindString(14, data.getMagname());
			stmt.bindString(15, data.getaType());
			stmt.bindString(16, data.getAgerate());
			stmt.bindString(17, data.getLanguage());
			stmt.bindString(18, String.valueOf(data.getFlag()));

			stmt.execute();
			stmt.clearBindings();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Opens the writable database like openWritableDatabase, but returns the handle itself; the
	 * nested blocks lock the same object, and Java monitors are reentrant.
	 */
	public SQLiteDatabase openDatabase() throws SQLException {
		synchronized (this) {
			synchronized (this) {
				db = dbHelper.getWritableDatabase();
				return db;
			}
		}
	}

	/**
	 * Upserts a magazine's article paging state. An updatedTime of "0" means "keep the stored
	 * time": it is left out of the values, so an update keeps the old time and an insert leaves
	 * the column NULL.
	 */
	public synchronized void saveArticleTime(String itemId, String updatedTime, String loadedCount, String hasNext) {

		ContentValues values = new ContentValues();
		values.put("magazineid", itemId);
		values.put("loadedCount", loadedCount);
		values.put("hasNext", hasNext);
		if (!updatedTime.equalsIgnoreCase("0")) {
			values.put("updatedTime", updatedTime);
		}

		Cursor cursor = null;
		try {
			cursor = db.query("issue_article_time_table", null, "magazineid=?", new String[] { itemId }, null, null, null);
			if (cursor.moveToFirst()) {
				db.update("issue_article_time_table", values, "magazineid=?", new String[] { itemId });
			} else {
				db.insert("issue_article_time_table", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	// Checks whether the active smartzone grants access to the given item type
	public synchronized boolean hasAccess(String itemtype) {

		// A zone is active while its validity, in seconds, is later than now and either no
		// passcode is set or it has been verified. Inside an active zone, "Article" passes; "gold"
		// needs the gold flag read through getMagazineMetadata to be "1"; "goldplus" accepts that
		// flag or a smart reading row; "mags" and "magplus" need a smart reading row. itemtype is
		// used as the magazine id for those lookups. An inactive zone gives false.
		long sz_validity = PreferenceHelper.getInstance(appContext).getLong("smartzone_valdity");
		long tz = System.currentTimeMillis() / 1000;
		boolean hasAccess = false;
		String sz_passcode = PreferenceHelper.getInstance(appContext).getString("smartzone_passcode","");
		boolean isVerified = PreferenceHelper.getInstance(appContext).getBoolean("smartzone_verified",false);

		// Example: validity 1,700,000,600, now 1,700,000,000 and an empty passcode make the zone
		// active; with a passcode set it is active only once smartzone_verified is true.
		if (sz_validity > tz && (sz_passcode.equals("") || (!sz_passcode.equals("") && isVerified))) {
			String sz_accessType = PreferenceHelper.getInstance(appContext).getString("smartzone_accesstype","");
			String sz_libId = PreferenceHelper.getInstance(appContext).getString("smartzone_libId","");

			if(itemtype.equals("Article")){
				hasAccess = true;
			} else if (sz_accessType.equals("gold")) {
				String isGoldEnabled = "0";
				// getMagazineMetadata and isSmartReadingAvailable are synchronized on this same
				// object; Java monitors are reentrant, so calling them here does not block.
				ArrayList<GetMagazineData> mdObjList = getMagazineMetadata(itemtype);
				if (mdObjList != null && mdObjList.size() > 0) {

					GetMagazineData mdObj = mdObjList.get(0);

					isGoldEnabled = mdObj.getMag_gold();
					if (isGoldEnabled.equalsIgnoreCase("1")) {

						hasAccess = true;
					}
				}
			}
			else if(sz_accessType.equals("goldplus")){
				String isGoldEnabled = "0";
				ArrayList<GetMagazineData> mdObjList = getMagazineMetadata(itemtype);
				if (mdObjList != null && mdObjList.size() > 0) {

					GetMagazineData mdObj = mdObjList.get(0);

					isGoldEnabled = mdObj.getMag_gold();
				}
				if (isGoldEnabled.equalsIgnoreCase("1")) {

					hasAccess = true;
				} else {
					boolean isPlusEnabled = isSmartReadingAvailable("1",itemtype);

					if (isPlusEnabled)
						hasAccess = true;
				}
			}
			else if (sz_accessType.equals("mags") || sz_accessType.equals("magplus")) {
				boolean isPlusEnabled = false;
				isPlusEnabled = isSmartReadingAvailable("1", itemtype);
				if (isPlusEnabled){
					hasAccess = true;
				}
			}
		}
		return hasAccess;
	}

	 /**
	  * With a magazine id, returns the edition ids of download progress rows for that magazine
	  * whose itemId equals issueId. With only issueId, it returns them for that itemId across all
	  * magazines. With both empty it returns an empty list.
	  */
	 public synchronized ArrayList<String> getDownloadedEditionIds(String magId, String issueId) {
		 ArrayList<String> pendingArticlesFiles = new ArrayList<String>();
		 Cursor cursor = null;
		 if(!magId.equalsIgnoreCase("")){
			 try{
				cursor = db.query("download_progress_table", new String[]{"editionId"}, "magazineId=? AND itemId=?", new String[]{magId,issueId}, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						pendingArticlesFiles.add(cursor.getString(0));

					} while (cursor.moveToNext());
				}
			 }catch(Exception e){
				 e.printStackTrace();
			 } finally {
				 if (cursor != null && !cursor.isClosed())
					 cursor.close();
			 }
		 }
		 else if(!issueId.equalsIgnoreCase("")){
			 try{
				cursor = db.query("download_progress_table", new String[]{"editionId"}, "itemId=?", new String[]{issueId}, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						pendingArticlesFiles.add(cursor.getString(0));

					} while (cursor.moveToNext());
				}
			 }catch(Exception e){
				 e.printStackTrace();
			 } finally {
				 if (cursor != null && !cursor.isClosed())
					 cursor.close();
			 }
		 }
		 return pendingArticlesFiles;
	 }

    // Stops at the first failing issue; the remaining issues are not saved.
    public synchronized void saveIssues(String magID, String joint_pack, List<Issues> issues) {
        // Cursors are declared outside the loop so the finally block can close whichever are still
        // open when an exception ends it.
        Cursor editionGet = null;
        Cursor formatsGet = null;
        Cursor percentage = null;
        Cursor percentageForLibraryCat = null;
        Cursor tableContent = null;
        try {
            for (Issues issue : issues) {
                // Every issue saved here is filed under item id "1".
                String currentItemId = "1";
                String editionId = issue.getEditionId();

                editionGet = db.query("issues_table", null, "magazineId=? AND itemId=? AND editionId=?", new String[]{magID, currentItemId, editionId}, null, null, null);

                ContentValues values = new ContentValues();
                values.put("magazineId", magID);
                values.put("itemId", currentItemId);
                // joint_pack is stored as isSpecialIssue, the value getIssues matches against its
                // supplement argument when no edition id is given.
                values.put("isSpecialIssue", joint_pack);
                values.put("editionId", editionId);

                String edi_name = issue.getEditionName();
                values.put("editionName", edi_name);

                String editionDescription = issue.getEditionDescription();
                values.put("editionDescription", editionDescription);

                String editionImage = issue.getEditionImage();
                values.put("editionImage", editionImage);

                String highRes = issue.getHighRes();
                values.put("highRes", highRes);

                String editionPublished = issue.getEditionPublished();
                values.put("editionPublished", editionPublished);

                String numberOfSupplements = issue.getNumberofSupplements();
                values.put("numberofSupplements", numberOfSupplements);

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

                String editionPriceIdentifier = issue.getEditionPriceIdentifier();
                values.put("editionPriceIdentifier", editionPriceIdentifier);

                String price = issue.getEditionPrice();
                values.put("editionPrice", price);

                // Same packed price format as saveIssue: fields separated by ";# " and each entry
                // ending in " :#".
                if (issue.getDiffPrice().size() > 0) {
                    StringBuffer diffPrice = new StringBuffer();
                    for (int i = 0; i < issue.getDiffPrice().size(); i++) {
                        diffPrice.append(issue.getDiffPrice().get(i).getOrigin() + ";# " + issue.getDiffPrice().get(i).getCurrencycode() + ";# " + issue.getDiffPrice().get(i).getCountrycode() + ";# " + issue.getDiffPrice().get(i).getPrice() + " :#");
                    }
                    values.put("diffPrice", diffPrice.toString());
                } else {
                    values.put("diffPrice", "");
                }

                if (issue.getAdvPages().size() > 0) {
                    StringBuffer advPages = new StringBuffer();
                    for (int i = 0; i < issue.getAdvPages().size(); i++) {
                        advPages.append(" " + issue.getAdvPages().get(i).getTitle() + ";# " + issue.getAdvPages().get(i).getPage() + ";# " + issue.getAdvPages().get(i).getUrl() + ";# " + issue.getAdvPages().get(i).getPagetype() + " :#");
                    }
                    values.put("advPages", advPages.toString());
                } else {
                    values.put("advPages", "");
                }

                // Upsert keyed on magazine, item and edition.
                if (editionGet.moveToFirst()) {
                    db.update("issues_table", values, "magazineId=? AND itemId=? AND editionId=?", new String[]{magID, currentItemId, editionId});
                } else {
                    db.insert("issues_table", null, values);
                }

                if (editionGet != null && !editionGet.isClosed()) {
                    editionGet.close();
                }

                formatsGet = db.query("formats_table", null, "edition_id=? AND itemid=?", new String[]{editionId, currentItemId}, null, null, null);

                ContentValues forma = new ContentValues();
                forma.put("magazineId", magID);
                forma.put("edition_id", editionId);
                forma.put("itemid", currentItemId);
                // With no formats only the key columns are written, so an existing format row
                // keeps its other fields.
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

                percentage = db.query("download_per_table", null, "mag_id=? AND edition_id=? AND item_id=?", new String[]{magID, editionId, currentItemId}, null, null, null);

                // The percentage row is seeded with "0" only when missing, so progress already
                // recorded for an edition survives a refresh.
                if (!percentage.moveToFirst()) {
                    ContentValues values1 = new ContentValues();
                    values1.put("mag_id", magID);
                    values1.put("edition_id", editionId);
                    values1.put("item_id", currentItemId);
                    values1.put("download_per", "0");
                    db.insert("download_per_table", null, values1);
                }

                // Same seeding for the library percentage table, which is keyed by magazine and
                // edition only.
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

                // Updating with only the key columns leaves isTocAvailable and isEasyReadAvailable
                // as they were; a new row starts with both NULL.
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
     * Plain insert, so the same download can be queued twice; getDownloadUrl then returns the URL
     * of the last matching row read.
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
     * Builds a Purchases from the given fields and reads its download percentage from
     * download_per_table under item "1", with "0" when no row exists.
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
        // A null cursor, zero rows or a failed move all mean "0".
        if (issuesDownPurch == null || issuesDownPurch.getCount() == 0 || !issuesDownPurch.moveToFirst()) {
            purchases.setDownloadPercentage("0");
        } else {
            purchases.setDownloadPercentage("" + issuesDownPurch.getString(issuesDownPurch.getColumnIndex("download_per")));
        }
        if (issuesDownPurch != null && !issuesDownPurch.isClosed()) {
            issuesDownPurch.close();
        }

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
     * Upserts each language keyed by name. Every entry has its own try, so one bad entry is
     * printed and the rest are still saved.
     */
    public synchronized void saveLanguages(List<GetLanguages> getLanguages) {
        try {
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
     * No catch: a SQL error reaches the caller, and the finally block still closes the cursor
     * after the return inside try.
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
     * Returns every queued download in table order.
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
     * Appends the gold rows in one transaction. ad is filled from getLud, id from getType and mids
     * from getMid; queryGoldMagazines and hasActiveGold read them back with the same meaning.
     * clearGoldTable must run first to replace the list. bindString rejects null, so every value
     * must be non-null.
     */
    public synchronized void saveMagGold(String uid, ArrayList<GetMagGold> magazinesGoldList) {
        if (magazinesGoldList != null && magazinesGoldList.size() > 0) {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("INSERT INTO mag_gold_table (uid, sd, ad, id, ed, mids) values (?, ?, ?, ?, ?, ?)");
            for (GetMagGold magGold : magazinesGoldList) {
                stmt.bindString(1, uid);
                stmt.bindString(2, magGold.getSd());
                stmt.bindString(3, magGold.getLud());
                stmt.bindString(4, magGold.getType());
                stmt.bindString(5, magGold.getEd());
                stmt.bindString(6, magGold.getMid());
                stmt.execute();
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Distinct lookup on mid, the table's primary key; a query error is printed and reported as
     * false.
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
     * Returns the URL of the last matching progress row read, or "" when there is none.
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
     * Upserts a magazine's metadata keyed by magazineid. Most fields are prefixed with "", so
     * nulls are stored as "null"; notes get a leading space, which getMagazineMetadata trims off
     * again, and versionNumber is reset to "0". A null newsfeed id throws at trim and nothing is
     * written.
     */
    public synchronized void saveMagazineMetaData(final String mag_id, MagazineMetaDataNew magazineMetaData) {
        Cursor tableContent = null;
        try {
            tableContent = db.query(true, "magazine_metadata_table", null, "magazineid=?", new String[]{mag_id}, null, null, null, null);

            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("magazineid", mag_id);
                contentValues.put("magazineName", "" + magazineMetaData.getMagazineName());
                contentValues.put("magazineDescription", "" + magazineMetaData.getMagazineDescription());
                contentValues.put("notes", " " + magazineMetaData.getNotes());
                contentValues.put("isCouponAvailable", magazineMetaData.getIsCouponAvailable());
                contentValues.put("isSpecialEditionAvailable", magazineMetaData.getIsSpecialEditionAvailable());
                contentValues.put("publisherName", "" + magazineMetaData.getPublisherName());
                contentValues.put("magazine_language", "" + magazineMetaData.getMagazineLanguage());
                contentValues.put("country", "" + magazineMetaData.getCountry());
                contentValues.put("versionNumber", "0");
                contentValues.put("isSubscriptionAvailable", magazineMetaData.getIsSubscriptionAvailable());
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
                // The favourites lists filter on the age rating and show the cover.
                contentValues.put("ageRate", magazineMetaData.getAgeRate());
                contentValues.put("editionImage", magazineMetaData.getImage());

                long rowUpdate = -1;

                if (tableContent.moveToFirst()) {
                    rowUpdate = db.update("magazine_metadata_table", contentValues, "magazineid=?", new String[]{mag_id});
                } else {
                    rowUpdate = db.insert("magazine_metadata_table", null, contentValues);
                }
                // The row id from insert, or the number of rows changed by update, with -1 when
                // nothing was done.
                Log.v("MGHELper", "" + rowUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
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

	/**
	 * True when Magazine_Sei holds a row for this edition; there is no catch, so query errors
	 * reach the caller.
	 */
	public synchronized boolean hasSei(String editionId) {
		Cursor cursor = null;
		try {
			cursor = db.query(true, "Magazine_Sei", null,
					"edition_id=? ", new String[] { String.valueOf(editionId) }, null,
					null, null, null);
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the easy-read articles stored for one magazine and edition, in table order.
	 */
	public synchronized ArrayList<GetDetailedArticles.Articles> getEasyReadArticles(
			String magID, String issID) {
		Cursor cursor = null;
		ArrayList<GetDetailedArticles.Articles> arrArticles = new ArrayList<GetDetailedArticles.Articles>();
		try {
			cursor = db.query("issue_easyread_details", null,
					"magazine_id=? AND edition_id=?",
					new String[] { magID, issID }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					// Articles is an inner class, so each article needs an outer
					// GetDetailedArticles to be built from.
					GetDetailedArticles getDetailedArticles = new GetDetailedArticles();
					GetDetailedArticles.Articles articles = getDetailedArticles.new Articles();
					articles.setMagid(cursor.getString(cursor
							.getColumnIndex("magazine_id")));
					articles.setIssueid(cursor.getString(cursor
							.getColumnIndex("edition_id")));
					articles.setUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					articles.setIssuename(cursor.getString(cursor
							.getColumnIndex("issue_name")));
					articles.setArtid(cursor.getString(cursor
							.getColumnIndex("art_id")));
					articles.setPgno(cursor.getString(cursor
							.getColumnIndex("pgno")));
					articles.setArticletype(cursor.getString(cursor
							.getColumnIndex("article_type")));
					articles.setMagcat(cursor.getString(cursor
							.getColumnIndex("mag_cat")));
					articles.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					articles.setThumb(cursor.getString(cursor
							.getColumnIndex("thumb")));
					articles.setFormat(cursor.getString(cursor
							.getColumnIndex("format")));
					articles.setDate(cursor.getString(cursor
							.getColumnIndex("date")));
					articles.setMagname(cursor.getString(cursor
							.getColumnIndex("mag_name")));
					articles.setaType(cursor.getString(cursor
							.getColumnIndex("aType")));
					articles.setAgerate(cursor.getString(cursor
							.getColumnIndex("age_rate")));
					articles.setLanguage(cursor.getString(cursor
							.getColumnIndex("language")));
					articles.setTotalPages(cursor.getString(cursor
							.getColumnIndex("totalPages")));
					arrArticles.add(articles);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arrArticles;
	}

	/**
	 * Upserts a notification keyed by unqid: pubdate goes to pd, action to ed and read to
	 * read_status, the columns getPushNotifications reads back.
	 */
	public void saveNotification(String type, String media, String msg, String title,
			String data, String unqid, String pubdate, String action,
			String read) {

		Cursor cursor = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("type", type);
			cv.put("media", media);
			cv.put("msg", msg);
			cv.put("title", title);
			cv.put("data", data);
			cv.put("unqid", unqid);
			cv.put("pd", pubdate);
			cv.put("ed", action);
			cv.put("read_status", read);

			cursor = db.query("evrorex_notification_table", null, "unqid"
					+ "=?", new String[] { unqid }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				db.update("evrorex_notification_table", cv, "unqid" + "=?",
						new String[] { unqid });
			} else {
				db.insert("evrorex_notification_table", null, cv);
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
	 * The call that matters is tableExists with openDb true, which opens a handle and so lets the
	 * helper create or upgrade the database; any exception is ignored.
	 */
	public void createDatabase(Context context) throws IOException {

		try {
			context.getDatabasePath("magzterlibrary.db")
					.getAbsolutePath();
			tableExists("magazine_table", true);
			Log.i("@@@@@", "createdb");
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the sei_fp and sei_pw pairs that saveEditionDetail stored for this magazine and
	 * edition.
	 */
	public synchronized ArrayList<GetMagazineSeiSample> getMagazineSeiSamples(String mid, String editionId)
			throws SQLiteException {
		Cursor cursor = null;
		ArrayList<GetMagazineSeiSample> magazineSeiSamples = new ArrayList<GetMagazineSeiSample>();

		try {
			cursor = db.query(true, "edition_detail", null,
					"magazine_id=? AND edition_id=?",
					new String[] { mid, editionId }, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					GetMagazineSeiSample magazineSeiSample = new GetMagazineSeiSample();
					magazineSeiSample.setFp(cursor.getString(cursor
							.getColumnIndex("sei_fp")));
					magazineSeiSample.setPw(cursor.getString(cursor
							.getColumnIndex("sei_pw")));
					magazineSeiSamples.add(magazineSeiSample);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return magazineSeiSamples;
	}

	/**
	 * Upserts each news language keyed by its name, the table's primary key; each entry has its
	 * own try, so one failure does not stop the rest.
	 */
	public synchronized void saveNewsLanguages(List<NewsLanguageModel> arrLanguage) {

		try {
			if (arrLanguage != null && arrLanguage.size() > 0) {
				for (int i = 0; i < arrLanguage.size(); i++) {
					Cursor cursorCheck = null;
					try {
						cursorCheck = db.query("news_language", null,
								"lang=?", new String[] { String.valueOf(arrLanguage.get(i).getName()) },
								null, null, null, null);

						ContentValues cv = new ContentValues();
						cv.put("lang", arrLanguage.get(i).getName());
						cv.put("lang_code", arrLanguage.get(i).getLanguage_code());
						cv.put("lang_letter", arrLanguage.get(i).getLetter());

						if (cursorCheck.moveToFirst()) {
							db.update("news_language", cv, "lang=?",
									new String[] { String.valueOf(arrLanguage.get(i).getName()) });
						} else {
							db.insert("news_language", null, cv);
						}

						if (cursorCheck != null && !cursorCheck.isClosed()) {
							cursorCheck.close();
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
	 * Every statement uses IF NOT EXISTS, so running this on an existing database adds missing
	 * tables but never alters existing ones; new columns need onUpgrade.
	 */
	public synchronized void createTables() {

		Log.i("@@@@@", "createtables");
		db.execSQL("CREATE TABLE IF NOT EXISTS magazine_table (and_lst_mag_img text, age_rate text, status text, lastupddate text,mag_iss_ver text, and_frst_iss_date text, and_lst_iss_date text,and_lst_iss_id text, mag_name text, mag_cdn_ver text, mag_ver text, mid text primary key, mag_meta_ver text, evrorex_gold text, mag_lang text, mag_tpc text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS category_table (category_id text, item_type text, name text, image text, is_fav text,main_cat_id text );");
		// iss_id is the primary key, so there is one purchase row per issue whichever user bought
		// it.
		db.execSQL("CREATE TABLE IF NOT EXISTS purchase_table (uid text, ad text, mid text, iss_id text primary key ,iss_img text ,iss_name text ,mag_name text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS purchased_article_table (pf text, art_id text, art_url text, mid text, issid text primary key );");
		db.execSQL("CREATE TABLE IF NOT EXISTS favorites_table (lud text, mid text primary key ,mn text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS subscription_table (sd text, uid text, ad text, id text, mid text, ed text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks_table (uid text, bp text, it text, id text, tit text, mid text, ft text, pi text, bd text, iss_id text, bt text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS user_details (key_id integer primary key, age_rating text, uuid text, store_id text, bookmark_lst_ad_dt text, fav_lst_ad_dt text, mag_lst_ad_dt text, pur_lst_ad_dt text, sub_lst_ad_dt text, mag_gold_lst_ad_dt text, country_code text, user_id text, is_publisher text, lib_usr_id text, is_fb_usr text, usr_f_name text, usr_email text, fb_graph_id text, usr_img text, update_mag_banner_cat text, last_sync_time text, update_magazines_for_category text, is_new_user text, age_block text, gender text, year text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS banners_table (ban_id text primary key, name text, image text, unit_id text, type text, start_date text, end_date text, item_type text, age_rating text, store_id text, device text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS newspaper_banners_table (ban_id text primary key, name text, image text, unit_id text, type text, start_date text, end_date text, item_type text, age_rating text, store_id text, device text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS forex (cc text primary key, cur_code text, cdr text, dcr text, time text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS magazine_metadata_table (magazineid text primary key, magazineName text, magazineDescription text, notes text, isCouponAvailable text, isSpecialEditionAvailable text, publisherName text, magazine_language text, country text, versionNumber text, isSubscriptionAvailable text, newsFeedId text, isPublisher text, keywords text, pcat text, scat text, isAdsupported text, relatedMagazines text, langCode text, originCode text, pubId text, blockedPages text, isArticleAvailable text, isGold text, ageRate text, editionImage text, lud text, pageFrequency text, geoblock text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS mag_cat (categoryid text, mag_ids text, cat_desc text, store_id text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS issues_table (magazineId text, editionId text, itemId text, isSpecialIssue text, editionName text, editionDescription text, editionImage text, highRes text, editionPublished text, numberofSupplements text, is_portrait text, is_lndscape text, is_sharing text, isPreviewAvailable text, ismagfly text, editionPriceIdentifier text, editionPrice text, diffPrice text, advPages text );");
		// edition_id alone is the primary key, so one format row per edition.
		db.execSQL("CREATE TABLE IF NOT EXISTS formats_table (edition_id text primary key, magazineId text, itemid text, format_type text, path text, number_pages text, preview text, version text, minversion text, is_rht_lft text, issthree text, is_sei text, bucketname text, enc_pwd text, strPreviewPath text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS onmydevice_table (magazineId text, editionId text, itemId text, lastread text, editionName text, magName text, formatType text, bookAuthor text,lastReadMilliSec text, downloadtype text ,editionimage text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS issueversion_table (magazineId text primary key, issueVersion text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarksub_table (uid text, bp text, it text, id text, tit text, mid text, ft text, pi text, bd text, iss_id text, process text, bt text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS download_progress_table (magazineId text, editionId text, itemId text, formatType text, url text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS BookDetails (book_id text primary key, book_name text, book_desc text,publish_date text,book_img text,version text, lang text, age_rating text,book_publisher text,country text, book_author text,is_preview_avail text,is_coupon_avail text,is_sharing text,format_list text,cat_name text,book_identifier text,book_price text,diffPrice text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS book_purchase_table (user_id text, bookid text primary key, bookname text,bookimg text, agerating text, versionnum text, page text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS book_favorite_table (user_id text, bookid text primary Key, bookname text,bookimg text, agerating text, page text, versionnum text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS mag_gold_table (uid text, sd text, ad text, id text, ed text, mids text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS library_user_table (lib_id text primary key, lib_name text, lib_type text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS language_table (lang text primary key, lang_code text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS library_download_table (item_id text, mag_id text, edition_id text, format_type text, current_milli_sec text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS mag_gold_lite_table (sd text, ed text, uid text, mag_id text primary key);");
		db.execSQL("CREATE TABLE IF NOT EXISTS download_per_table (mag_id text, edition_id text, item_id text, download_per text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS article_Table(categoryid TEXT, title TEXT, desc TEXT, thumb TEXT, url TEXT, date TEXT, author TEXT, format TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS feed_category_Table(category_Id text,category_Name text,subcategory text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS Magazine_Sei (id integer primary key autoincrement, edition_id text, sei_fp text, sei_pw text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_live_notifiaction_table (sel text, limitrange text, breaking_news text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS library_table (magazines text, library_id text, title text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS library_download_device_table (magazine_id text, edition_id text, item_id text, format_type text, magazineName text, readtime text, library_id text, editionName text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS clippings_table (mid text, notes text, page text, status text, uid text, ad text, cid text, iid text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS download_per_table_library (mag_id text, edition_id text, download_per text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_category (category_id text, language text, name text, image text, is_fav text,main_cat_id text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_following (name text, time text, uid text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_language (lang text primary key, lang_code text, lang_letter text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_saved_articles (author text, body text, catid text, city text, citydate text, date text, format text, headline text, highres text, keywordfile text, lowres text, video text, detailurl text, articlethumb text, shortdescription text, source text, articledate text, sourceid text, savedtime text, weburl text, uid text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_live_source (srcname text, srcid text primary key, thumb text, language text, issaved INTEGER DEFAULT 0, uid text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_live_source_dynamodb (srcname text, srcid text primary key, thumb text, language text, issaved INTEGER DEFAULT 0, uid text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS favorites_update_table (userid text, mid text, itemtype text, process text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_live_notifiaction_table (sel text, limitrange text, breaking_news text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS saved_article_table (id integer primary key autoincrement, uid text, section text, art_range text, mag_title text, title text, magzs_by_line text, author text, publish_date text, abstract text, start text, end text, art_type text, editor_rating text, keywords text, notes text, mag_name text, iss_name text, mag_id text, iss_id text, art_id text, social_tag text, taxonomy text, added_by text, short_desc text, sub_cat text, mag_cat text, country text, lang_code text, is_recomend text, recomend_desc text, art_content text, cover_img text, ident text, tier text, pref_img text, img_owidth text, img_oheight text, art_url text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS campagin_table (title text, sd text, ed text, goldStatus text, noSub text, noIss text, noViews text, counCode text, lang text, store text, favMag text, favCat text, pushStatus text, newsStatus text, loginStatus text, description text, uniqueTrackingId text primary key, campCode text, noClicks text, noAlerts text, priority text, campAction text, actionId text, campImg text, acceptLabel text, cancelLabel text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS gold_magazine_count (issues text, mags text, free_trial text, store_banners text, is_trial_available text, home_text text, issue_text text, default_banners text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS issue_article_time_table (magazineid text, updatedTime text, loadedCount text, hasNext text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS issue_article_list_table (magid text, url text, issueid text, issueName text, artId text, pgNo text, articleType text, magCat text, title text, shoetDesc text, thumb text, format text, date text, magName text, aType text, ageRate text, language text, flag text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS edition_detail (magazine_id text, edition_id text, sei_fp text, sei_pw text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS issue_table_of_contents (magazineId text, editionId text, pagenum text, artTitle text, art_description text, section text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS amazon_gold_purchase_table (key_id integer primary key, uuid text, amazon_uid text, start_date text, receipt text, sku text, end_date text, column1 text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS gold_price (title text, identifier text, description text, freetrial text, prices text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS issue_toc_easy_read (magazineId text, editionId text, isTocAvailable text, isEasyReadAvailable text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS issue_easyread_details (magazine_id text, edition_id text, url text, issue_name text, art_id text, pgno text, article_type text, mag_cat text, title text, thumb text, format text, date text, mag_name text, aType text, age_rate text, language text, totalPages text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS community_notification_table (message text, id text, userId text, grpusrid text, sid text, language text, post text, follows text, title text, thumbUrl text, postId text, followType text, isFollow text );");
		// The country columns come from StoreKeys and are declared in the order getCountries reads
		// by position.
		db.execSQL("CREATE TABLE IF NOT EXISTS country (" + StoreKeys.STORE_ID + " text, "
				+ StoreKeys.STORE_NAME + " text, " + StoreKeys.COUNTRY_CODE + " text, "
				+ StoreKeys.FLAG + " text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS evrorex_notification_table (media text,msg text,type text,notification_type text,title text,data text,unqid text,pd text,ed text,read_status text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS ad_campaign_table (camp_id text,aid text,mid text,inter_id text,path text,type text,title text,impval text,campfq text,interfq text,devicesupported text,page text,pread text,adafter text,ed text,st text,thumb text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS geo_based_gold_table (sd text, ad text, type text, ed text, lid text, mids text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS article_read_table (articleid text primary key );");
		db.execSQL("CREATE TABLE IF NOT EXISTS smart_reading_table (magazineid text primary key);");
		db.execSQL("CREATE TABLE IF NOT EXISTS smart_reading_table (magazineid text primary key);");
		// Stamping version 2 matches the version the helper is built with, so the next open does
		// not ask for an upgrade.
		db.setVersion(2);

	}

	/**
	 * Scans every category row of every item type and keeps those whose is_fav parses to a number
	 * above 0. Subcategory rows written by saveCategories carry no is_fav, so parseInt(null)
	 * throws and they are skipped.
	 */
	public synchronized ArrayList<Category> getFavoriteCategories(String userID)
			throws SQLiteException {

		Cursor cursor = null;
		ArrayList<Category> categories = new ArrayList<Category>();

		try {
			cursor = db.query(true, "category_table", null, null, null, null,
					null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Category category = new Category(null, null, null, null);
					category.setCategory_id(cursor.getString(cursor
							.getColumnIndex("category_id")));
					category.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					category.setImage(cursor.getString(cursor
							.getColumnIndex("image")));
					category.setIs_fav(cursor.getString(cursor
							.getColumnIndex("is_fav")));
					try {
						if (Integer.parseInt(category.getIs_fav()) > 0)
							categories.add(category);
					} catch (Exception exception) {
						exception.printStackTrace();
					}

				} while (cursor.moveToNext());

			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return categories;
	}


    /**
     * Saves reading state for one device entry keyed by magazine, edition and item. An existing
     * row is updated only when lastRead is non-empty; formatType is then written, lastReadMillis
     * only if non-empty, and downloadType only if non-empty and not "-1". A new row is inserted
     * only when lastReadMillis is non-empty. Example: an existing entry with lastRead "12", millis
     * "" and type "-1" gets only lastread and formatType changed.
     */
    public synchronized void saveOnMyDevice(String magazineId,String editionId,String itemId,String lastRead,
                                            String editionName,String magazineName,String formatType,
                                            String lastReadMillis,String bookAuthor,String downloadType,String editionImage)
    {
        Cursor csr = null;
        try
        {
            ContentValues contentValues = new ContentValues();
            csr = db.query("onmydevice_table", null, "magazineId=? AND editionId=? AND itemId=?", new String[]{magazineId,editionId,itemId}, null, null, null);

            if (csr.moveToFirst()) {
                if(!lastRead.equalsIgnoreCase("")){
                    contentValues.put("lastread", lastRead);
                    contentValues.put("formatType", formatType);
                    if(!lastReadMillis.equalsIgnoreCase(""))
                        contentValues.put("lastReadMilliSec", lastReadMillis);
                    if(!downloadType.equalsIgnoreCase("") && !downloadType.equals("-1"))
                        contentValues.put("downloadtype", downloadType);
                    db.update("onmydevice_table", contentValues, "magazineId=? AND editionId=? AND itemId=?",new String[]{magazineId,editionId,itemId});
                }
            }
            else {
                if(!lastReadMillis.equalsIgnoreCase("")){
                    contentValues.put("magazineId", magazineId);
                    contentValues.put("editionId", editionId);
                    contentValues.put("itemId", itemId);
                    contentValues.put("lastread", lastRead);
                    contentValues.put("editionName", editionName);
                    contentValues.put("magName", magazineName);
                    contentValues.put("formatType",formatType);
                    contentValues.put("lastReadMilliSec",lastReadMillis);
                    contentValues.put("bookAuthor",bookAuthor);
                    contentValues.put("downloadtype",downloadType);
                    contentValues.put("editionimage",editionImage);
                    db.insert("onmydevice_table", null, contentValues);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally

        {
            if(csr!=null&&!csr.isClosed()) {
                csr.close();
            }
        }
    }


    /**
     * Removes a magazine's ads so insertAdCampaigns can store a fresh set.
     */
    public void deleteAdCampaign(String magazineId) {

        db.delete("ad_campaign_table", "mid=?", new String[]{magazineId});

    }

    /**
     * Returns only the magazine ids of all favourites, in table order.
     */
    public ArrayList<Purchases> getFavorites()
    {
        ArrayList<Purchases> favoriteList = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery("SELECT * from favorites_table", null);

            if (cursor.moveToFirst()) {

                do {
                    Purchases purchases = new Purchases();
                    purchases.setMagId(cursor.getString(cursor.getColumnIndex("mid")));

                    favoriteList.add(purchases);

                } while (cursor.moveToNext());
            }
        }

        catch (Exception e)

        {
            e.printStackTrace();
        }

        finally {
            if(cursor!=null&&!cursor.isClosed())
                cursor.close();
        }

        return favoriteList;
    }

    /**
     * A non-empty list first clears banners_table, so the lookup inside the loop only finds rows
     * inserted earlier in this same call, when the list repeats a ban_id. A null or empty list
     * leaves the stored banners untouched. Each banner has its own try, so one failure does not
     * stop the rest.
     */
    public synchronized void saveBanners(List<Banners> bannersList, String itemType, String storeId)
    {
        if (bannersList != null)
            if (bannersList.size() > 0) {
                db.delete("banners_table", null, null);
            }

        try

        {
            if(bannersList!=null) {
                if(bannersList.size()>0) {
                    for (int i = 0; i < bannersList.size(); i++) {
                        try {
                            Cursor csr = db.query(true, "banners_table", null, "ban_id=?", new String[]{String.valueOf(bannersList.get(i).getBan_id())}, null, null, null, null);
                            ContentValues initialValues = new ContentValues();

                            initialValues.put("ban_id", bannersList.get(i).getBan_id());
                            initialValues.put("name", bannersList.get(i).getName());
                            initialValues.put("image", bannersList.get(i).getImage());
                            initialValues.put("unit_id", bannersList.get(i).getUnit_id());
                            initialValues.put("type", bannersList.get(i).getType());

                            initialValues.put("start_date", bannersList.get(i).getStart_date());
                            initialValues.put("end_date", bannersList.get(i).getEnd_date());

                            initialValues.put("item_type", itemType);
                            initialValues.put("age_rating", bannersList.get(i).getAge_rating());
                            initialValues.put("store_id", storeId);
                            initialValues.put("device", bannersList.get(i).getDevice());
                            if (csr.moveToFirst()) {
                                db.update("banners_table", initialValues, "ban_id=?", new String[]{String.valueOf(bannersList.get(i).getBan_id())});
                            } else {
                                db.insert("banners_table", null, initialValues);
                            }
                            if (csr != null && !csr.isClosed()) {
                                csr.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Removes a finished or cancelled download from the queue that insertDownloadProgress fills.
     */
    public synchronized void deleteDownloadProgress(String magazineId, String editionId, String itemId) {
        db.delete("download_progress_table", "magazineId=? AND editionId=? AND itemId=?", new String[]{magazineId, editionId, itemId});
    }

    /**
     * Returns a user's followed sources, most recent time first, with the time column compared as
     * text.
     */
    public synchronized ArrayList<Followings> getFollowings(String uid) throws SQLiteException

    {

        ArrayList<Followings> followingsArrayList = new ArrayList<>();

        Cursor cursor = null;

        try

        {

            cursor = db.query(true, "news_following", null, "uid=?", new String[]{String.valueOf(uid)},null, null, "time desc", null);



            if (cursor.moveToFirst()) {

                do

                {

                    Followings followings = new Followings();

                    followings.setNAME(cursor.getString(cursor.getColumnIndex("name")));

                    followings.setTime(cursor.getString(cursor.getColumnIndex("time")));

                    followings.setUid(cursor.getString(cursor.getColumnIndex("uid")));

                    followingsArrayList.add(followings);

                } while (cursor.moveToNext());

            }

        }

        catch (Exception e)

        {

            e.printStackTrace();

        }

        finally

        {

            if(cursor!=null&&!cursor.isClosed())

                cursor.close();

        }

        return followingsArrayList;

    }


    /**
     * Queues bookmarks in bookmarksub_table, tagging every row with the same process value; rows
     * are appended. A null list throws at size and is caught, so nothing is queued.
     */
    public synchronized void saveBookmarks(List<Bookmarks> bookmarksList,String process)
    {
        try
        {
            if(bookmarksList.size()>0)
            {
                for(int i=0;i<bookmarksList.size();i++)
                {
                    try
                    {

                        ContentValues initialValues = new ContentValues();

                        initialValues.put("uid", bookmarksList.get(i).getUid());
                        initialValues.put("bp", bookmarksList.get(i).getBp());
                        initialValues.put("it", bookmarksList.get(i).getIt());
                        initialValues.put("id", bookmarksList.get(i).getId());

                        initialValues.put("tit", bookmarksList.get(i).getTit());
                        initialValues.put("mid", bookmarksList.get(i).getMid());
                        initialValues.put("ft", bookmarksList.get(i).getFt());
                        initialValues.put("pi", bookmarksList.get(i).getPi());

                        initialValues.put("bd", bookmarksList.get(i).getBd());
                        initialValues.put("iss_id", bookmarksList.get(i).getIss_id());
                        initialValues.put("bt", bookmarksList.get(i).getBt());
                        initialValues.put("process", process);

                        db.insert("bookmarksub_table", null, initialValues);


                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears both the paging state and the article list of a magazine, so the next load starts
     * from scratch.
     */
    public synchronized void deleteIssueArticles(String magazineId)
    {
        db.delete("issue_article_time_table", "magazineid=?", new String[]{magazineId});
        db.delete("issue_article_list_table", "magid=?", new String[]{magazineId});
    }

    /**
     * Returns just the followed source names of a user, most recent first.
     */
    public synchronized ArrayList<String> getFollowingNames(String uid) throws SQLiteException
    {
        ArrayList<String> followingList=new ArrayList<>();
        Cursor cursor=null;
        try
        {

            cursor = db.query(true, "news_following", null, "uid=?", new String[]{String.valueOf(uid)},null, null, "time desc", null);
            if (cursor.moveToFirst()) {

                do
                {
                    followingList.add(cursor.getString(cursor.getColumnIndex("name")));

                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor!=null&&!cursor.isClosed()) cursor.close();
        }
        return followingList;
    }

    /**
     * Upserts each top-level category by id and item type, then each subcategory by id alone.
     * main_cat_id is put as the integer 0; the column's text affinity stores it as '0', which is
     * what getCategories matches. A null subcategory list throws and the outer catch stops the
     * remaining categories.
     */
    public synchronized void saveCategories(String itemType, List<Category> categoryList)
    {

        try
        {
            if(categoryList!=null)
            {
                if(categoryList.size()>0)
                {
                    for(int i = 0; i< categoryList.size(); i++)
                    {
                        Cursor cursor = db.query("category_table", null, "category_id=? AND item_type=?", new String[]{String.valueOf(categoryList.get(i).getCategory_id()), String.valueOf(itemType)},null, null, null, null);
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("category_id", categoryList.get(i).getCategory_id());
                        initialValues.put("item_type", itemType);
                        initialValues.put("name", categoryList.get(i).getName());
                        initialValues.put("image", categoryList.get(i).getImage());
                        initialValues.put("is_fav", categoryList.get(i).getIs_fav());
                        initialValues.put("main_cat_id", 0);


                        try
                        {
                            if (cursor.moveToFirst())
                            {
                                db.update("category_table", initialValues,"category_id=? AND item_type=?", new String[]{String.valueOf(categoryList.get(i).getCategory_id()), String.valueOf(itemType)});
                            }
                            else
                            {
                                db.insert("category_table", null, initialValues);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            if(cursor!=null&&!cursor.isClosed())
                                cursor.close();
                        }
                        // Subcategory rows keep the main category id given by the model, which is
                        // how getCategories links them back.
                        if(categoryList.get(i).getSubcategory().size()>0)
                        {
                            for(int j=0;j<categoryList.get(i).getSubcategory().size();j++)
                            {
                                Cursor csr = db.query("category_table", null, "category_id=?", new String[]{String.valueOf(categoryList.get(i).getSubcategory().get(j).getCategory_id())},null, null, null, null);
                                ContentValues initialValuesSub = new ContentValues();

                                initialValuesSub.put("item_type", itemType);
                                initialValuesSub.put("category_id", categoryList.get(i).getSubcategory().get(j).getCategory_id());
                                initialValuesSub.put("name", categoryList.get(i).getSubcategory().get(j).getName());
                                initialValuesSub.put("image", categoryList.get(i).getSubcategory().get(j).getImage());
                                initialValuesSub.put("main_cat_id",categoryList.get(i).getSubcategory().get(j).getMaincategory());
                                try
                                {
                                    if (csr.moveToFirst())
                                    {
                                        db.update("category_table", initialValuesSub,"category_id=?", new String[]{String.valueOf(categoryList.get(i).getSubcategory().get(j).getCategory_id())});

                                    }
                                    else
                                    {
                                        db.insert("category_table", null, initialValuesSub);
                                    }

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    if(csr!=null && !csr.isClosed())
                                        csr.close();
                                }

                            }
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Issues are deleted for this magazine and item only, but issue versions and formats for every
     * item of the magazine.
     */
    public synchronized void deleteIssues(String magazineId, String itemId) {

        db.delete("issues_table", "magazineId=? AND itemId=?", new String[]{magazineId,itemId});
        db.delete("issueversion_table", "magazineId=?", new String[]{magazineId});
        db.delete("formats_table", "magazineId=?", new String[]{magazineId});
    }

    /**
     * A null code falls back to "USD", an empty code returns every row, and any other code is
     * matched against the cc column.
     */
    public synchronized ArrayList<Forex> getForexRates(String code) throws SQLiteException {

        ArrayList<Forex> forexList=new ArrayList<>();
        Cursor cursor = null;

        try
        {
            if(code == null) code = "USD";

            if(!code.equalsIgnoreCase(""))
                cursor = db.query(true, "forex", null, "cc=?", new String[]{code},null, null, null, null);
            else
                cursor = db.query(true, "forex", null, null, null,null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Forex forex = new Forex();
                    forex.setCountryCode(cursor.getString(cursor.getColumnIndex("cc")));
                    forex.setCurrencyCode(cursor.getString(cursor.getColumnIndex("cur_code")));
                    forex.setRate(cursor.getString(cursor.getColumnIndex("cdr")));
                    forex.setDcr(cursor.getString(cursor.getColumnIndex("dcr")));
                    forex.setTime(cursor.getString(cursor.getColumnIndex("time")));

                    forexList.add(forex);

                } while (cursor.moveToNext());
            }
            if(cursor!=null&&!cursor.isClosed())
                cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(cursor!=null&&!cursor.isClosed())
                cursor.close();
        }

        return forexList;
    }

    /**
     * Appends one pending favourite change; deleteFavoriteItem removes such rows. Errors are
     * printed and swallowed.
     */
    public synchronized void queueFavoriteUpdate(String userId,String magId,String itemType,String process,String lastRead)
    {
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("userid", userId);
            contentValues.put("mid", magId);
            contentValues.put("itemtype", itemType);
            contentValues.put("process", process);

            try {
                db.insert("favorites_update_table", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Same effect as clearLibraryUsers, through delete.
     */
    public synchronized void clearLibraryUsers2() {
        db.delete("library_user_table", null, null);
    }

    /**
     * Returns one entry per magazine that has a gold lite row and cached metadata, with its name
     * taken from the metadata table.
     */
    public synchronized ArrayList<Magazines> getGoldLiteMagazines(String magId) {
                ArrayList<Magazines> magazinesArrayList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM mag_gold_lite_table INNER JOIN magazine_metadata_table ON mag_gold_lite_table.mag_id=magazine_metadata_table.magazineid GROUP BY magazine_metadata_table.magazineid", null);

        try {
            if (cursor != null
                    && cursor.moveToFirst()) {
                do {

                    Magazines magazines = new Magazines();
                    magazines.setMid(cursor.getString(cursor.getColumnIndex("mag_id")));
                    magazines.setMn(cursor.getString(cursor.getColumnIndex("magazineName")));

                    magazinesArrayList.add(magazines);

                } while (cursor.moveToNext());
            }
            if(cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return magazinesArrayList;
    }


    /**
     * Upserts each magazine id into favourites with the same lud; mid is the primary key, so a
     * repeated id updates its row. A null list throws at size and is caught.
     */
    public synchronized void saveFavorites(List<String> favoritesList,String lud)
    {
        try
        {
            if(favoritesList.size()>0)
            {
                for(int i=0;i<favoritesList.size();i++)
                {

                    Cursor cursor = db.query("favorites_table", null, "mid=?", new String[]{String.valueOf(favoritesList.get(i))},null, null, null, null);
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("lud", lud);
                    initialValues.put("mid", favoritesList.get(i));
                    try
                    {
                        if (cursor.moveToFirst())
                        {

                            db.update("favorites_table", initialValues, "mid=?", new String[]{String.valueOf(favoritesList.get(i))});


                        }
                        else
                        {
                            db.insert("favorites_table", null, initialValues);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(cursor!=null&&!cursor.isClosed())
                            cursor.close();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each notification id in turn; rows sharing an id go together.
     */
    public void deleteNotifications(ArrayList<String> unqidList) {
        for(String string: unqidList){
            db.delete("evrorex_notification_table", "unqid=?", new String[]{string});
        }
    }

    /**
     * Takes magazines whose gold value and age_rate equal the arguments exactly, text for text,
     * and returns at most eight, highest integer mag_tpc first.
     */
    public synchronized ArrayList<Magazines> getMagazinesByGold(String magzerGold, String ageRate) throws SQLiteException
    {
        ArrayList<Magazines> magazinesList = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            String max_store = "8";

            String query="SELECT * FROM magazine_table WHERE evrorex_gold =? AND age_rate=? ORDER BY CAST (mag_tpc AS INTEGER) DESC LIMIT "+max_store;
            cursor = db.rawQuery(query, new String[]{String.valueOf(magzerGold), String.valueOf(ageRate)});

            if (cursor.moveToFirst()) {
                do {
                    Magazines magazines = new Magazines();
                    magazines.setAn_lmi(cursor.getString(cursor.getColumnIndex("and_lst_mag_img")));
                    magazines.setAr(cursor.getString(cursor.getColumnIndex("age_rate")));
                    magazines.setSt(cursor.getString(cursor.getColumnIndex("status")));
                    magazines.setLud(cursor.getString(cursor.getColumnIndex("lastupddate")));
                    magazines.setMiv(cursor.getString(cursor.getColumnIndex("mag_iss_ver")));
                    magazines.setAn_fid(cursor.getString(cursor.getColumnIndex("and_frst_iss_date")));
                    magazines.setAn_lid(cursor.getString(cursor.getColumnIndex("and_lst_iss_date")));
                    magazines.setAn_lii(cursor.getString(cursor.getColumnIndex("and_lst_iss_id")));
                    magazines.setMn(cursor.getString(cursor.getColumnIndex("mag_name")));
                    magazines.setMcv(cursor.getString(cursor.getColumnIndex("mag_cdn_ver")));
                    magazines.setMv(cursor.getString(cursor.getColumnIndex("mag_ver")));
                    magazines.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                    magazines.setMmv(cursor.getString(cursor.getColumnIndex("mag_meta_ver")));
                    magazines.setMg(cursor.getString(cursor.getColumnIndex("evrorex_gold")));
                    magazines.setLang(cursor.getString(cursor.getColumnIndex("mag_lang")));
                    magazines.setTpc(cursor.getString(cursor.getColumnIndex("mag_tpc")));
                    magazinesList.add(magazines);

                } while (cursor.moveToNext());
            }
            if(cursor!=null&&!cursor.isClosed())
                cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(cursor!=null&&!cursor.isClosed())
                cursor.close();
        }
        return magazinesList;

    }

    /**
     * Upserts a follow keyed by name alone, so following a name that another uid already follows
     * rewrites that row's time and uid.
     */
    public synchronized void saveNewsFollowing(String name,String time,String uid,String tableName)
    {
        Cursor cursor = null;
        try
        {

            cursor = db.query(true, "news_following", null, "name=?", new String[]{String.valueOf(name)},null, null, null, null);
            try
            {
                ContentValues initialValues = new ContentValues();
                initialValues.put("name", name);
                initialValues.put("time", time);
                initialValues.put("uid", uid);
                if (cursor.moveToFirst())
                {
                    db.update("news_following", initialValues, "name=?", new String[]{String.valueOf(name)});


                }
                else
                {
                    db.insert("news_following", null, initialValues);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        catch (Exception e)
        {

            e.printStackTrace();
        }

        finally
        {
            if(cursor!=null&&!cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Deleting the metadata row also makes isMetadataExpired report true for that magazine.
     */
    public synchronized void deleteMagazineMetadata(String magazineId) {
        db.delete("magazine_metadata_table", "magazineid=?", new String[]{magazineId});
    }


	/**
	 * Returns the user's gold rows for this id whose window contains the current second, mapping
	 * columns as saveMagGold wrote them. Example: sd 100 and ed 200 include the row at 150 and 100
	 * but not at 200. A NULL mids or an unparsable date throws, and the list gathered so far is
	 * returned.
	 */
	public synchronized ArrayList<GetMagGold> queryGoldMagazines(String userId, String id) throws SQLiteException {
		ArrayList<GetMagGold> goldMags = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = db.query(true, TableNames.MAG_GOLD, null, ColumnNames.USER_ID+"=? AND "+ColumnNames.ID+"=?", new String[]{String.valueOf(userId), String.valueOf(id)}, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					GetMagGold goldMag = new GetMagGold();
					goldMag.setSd(cursor.getString(cursor.getColumnIndex(ColumnNames.START_DATE)));
					goldMag.setLud(cursor.getString(cursor.getColumnIndex(ColumnNames.AD)));
					goldMag.setType(cursor.getString(cursor.getColumnIndex(ColumnNames.ID)));
					goldMag.setEd(cursor.getString(cursor.getColumnIndex(ColumnNames.END_DATE)));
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
     * A non-empty list replaces every stored rate; the delete runs before the transaction, and the
     * inserts share one transaction. Rows without a country code are skipped, and every row gets
     * the same timestamp. A null or empty list leaves the old rates in place.
     */
    public synchronized void saveForexRates(List<Forex> dataList, long timestamp){
        if(dataList!=null&&dataList.size()>0) {
            db.delete(TableNames.FOREX, null, null);
            db.beginTransaction();
            SQLiteStatement insertStatement = db.compileStatement("INSERT INTO " + TableNames.FOREX + " (cc, cur_code, cdr, dcr, time) values (?, ?, ?, ?, ?)");
            for (Forex data : dataList) {
                if(data.getCountryCode()!=null&&!data.getCountryCode().isEmpty()) {
                    insertStatement.bindString(1, data.getCountryCode());
                    insertStatement.bindString(2, data.getCurrencyCode());
                    insertStatement.bindString(3, data.getRate());
                    insertStatement.bindString(4, data.getDcr());
                    insertStatement.bindString(5, String.valueOf(timestamp));
                    insertStatement.execute();
                    insertStatement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

	/**
	 * Removes saved news articles with this detail URL, for every user.
	 */
	public synchronized void deleteSavedArticle2(String artUrl) {
		db.delete(TableNames.SAVED_ARTICLE2, "detailurl=?", new String[]{artUrl});
	}

    /**
     * Returns the cached article list of a magazine that saveArticles stored. The date column is
     * exposed through setTime_read, and flag is parsed as an int; a NULL or non-numeric flag ends
     * the read with the articles gathered so far.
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
                    article.setShort_desc(cursor.getString(cursor.getColumnIndex("shoetDesc")));

                    article.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));

                    article.setFormat(cursor.getString(cursor.getColumnIndex(ColumnNames.FORMAT)));
                    article.setTime_read(cursor.getString(cursor.getColumnIndex(ColumnNames.DATE)));
                    article.setMagname(cursor.getString(cursor.getColumnIndex("magName")));

                    article.setaType(cursor.getString(cursor.getColumnIndex("aType")));
                    article.setAgerate(cursor.getString(cursor.getColumnIndex(ColumnNames.AGE_RATE)));

                    article.setLanguage(cursor.getString(cursor.getColumnIndex(ColumnNames.LANGUAGE)));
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
     * Upserts a library user using the lib_id taken from the values themselves; String.valueOf
     * turns a missing lib_id into the text "null".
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
	 * An empty id clears both the community notifications and all app notifications; any other id
	 * deletes just that notification.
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
     * Returns the paging state saved by saveArticleTime; with several rows the last one read wins,
     * and with none the model stays empty.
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
            if (cursor != null) {
                cursor.close();
            }
        }
        return issueArticleDetails;
    }

	/**
	 * Upserts each purchase keyed by iss_id, writing only uid, ad, mid and iss_id; on update the
	 * stored issue image and names, which updatePurchase fills, are kept.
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
				if(cursor.getCount()>0){
					db.update(TableNames.PURCHASE, cv, ColumnNames.ISSUE_ID_COMMUNITY+"=?", new String[]{String.valueOf(issue.getIss_id())});
				}else{
					db.insert(TableNames.PURCHASE, null, cv);
				}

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

    /**
     * Removes one library download record keyed by magazine, edition and item.
     */
    public synchronized void deleteLibraryDownload(String magazineId, String editionId, String itemId) {
        db.delete(TableNames.LIBRAY_DOWNLOAD_DEVICE, "magazine_id=? AND edition_id=? AND item_id=?", new String[]{magazineId, editionId, itemId});
    }

    /**
     * Returns every stored language with its code, read from the table saveLanguages fills.
     */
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
	 * Upserts a saved article keyed by art_id alone, so saving the same article for another user
	 * rewrites its uid. Every value is prefixed with "", so nulls are stored as the text "null".
	 */
	public synchronized void saveArticle(GetArticle article, String art_url, String uid) {
		// update if exists else create

		Cursor cursor = null;
		try {
			cursor = db.query(TableNames.SAVED_ARTICLE, null, ColumnNames.ARTICLE_ID + "=?", new String[]{String.valueOf(article.getArticleID())}, null, null, null,
					null);

			ContentValues cv = new ContentValues();
			cv.put(ColumnNames.USER_ID,""+uid);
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

    /**
     * Clears the smart reading table, after which isSmartReadingAvailable finds no magazines.
     */
    public void clearSmartReading() {
        db.delete(TableNames.SMART_READING,null,null);
    }

    /**
     * Returns every library download record in table order.
     */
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
     * Clears subscriptions before checking the list, so a null or empty list leaves the table
     * empty. The new rows go in inside one transaction, and bindString rejects null values.
     */
    public synchronized void saveSubscribedMagazines(List<SubscribedMagazines> subscribedMagazines) {
        clearSubscriptions();
        if(subscribedMagazines != null) {
            if(subscribedMagazines.size() > 0) {
                db.beginTransaction();
                SQLiteStatement insertStatement = db.compileStatement("INSERT INTO " + TableNames.SUBSCRIPTIONS + " (sd, uid, ad, id, mid, ed) values (?,?,?,?,?,?)");
                for (SubscribedMagazines article : subscribedMagazines) {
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

    /**
     * Clears the stored list of live news sources.
     */
    public synchronized void clearLiveSource() {
        db.delete(TableNames.NEWS_LIVE_SOURCE_ALL,null, null);
    }

	/**
	 * Returns the stored live notification settings; errors are reported to CrashReporter as well
	 * as printed.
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
     * user_details holds one row: an update with no where clause rewrites every row, and an insert
     * happens only when the table is empty.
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

	/**
	 * Removes every subscription row of this magazine, for all users.
	 */
	public synchronized void deleteSubscription(String mid) {
		db.delete(TableNames.SUBSCRIPTIONS, "mid=?", new String[]{mid});
	}


    /**
     * With an edition id, returns that one edition of the magazine; otherwise every issue whose
     * isSpecialIssue equals supplement. The inner joins need a format row and a download
     * percentage row, which saveIssues creates, while the table-of-contents flag comes from a left
     * join and may be NULL. Results are sorted by editionPublished, newest first.
     */
    public synchronized ArrayList<Issues> getIssues(String magId, String supplement, String editionId) {
        Cursor cursor;
        ArrayList<Issues> magIssuesList = new ArrayList<Issues>();
        if (!editionId.equalsIgnoreCase("")) {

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
        try {
            if (cursor != null && cursor.moveToFirst()) {

                do {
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
                        // Each page is "title;# page;# url;# type"; fewer than four fields throws
                        // and ends the read through the catch.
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
                        issues.setAdvPages(advPages);
                    } else {
                        issues.setAdvPages(advPages);
                    }
                    String diffPriceDetails = cursor.getString(cursor.getColumnIndex("diffPrice"));

                    // Example: "US;# USD;# US;# 1.99 :#" splits on " :#" into "US;# USD;# US;#
                    // 1.99", then on ";#" into US, USD, US and 1.99 after trimming.
                    if (!diffPriceDetails.equals("")) {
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

                    // Rows with an empty edition id are dropped.
                    if (!issues.getEditionId().equals("")) {
                        magIssuesList.add(issues);
                    }
                } while (cursor.moveToNext());
                if (magIssuesList.size() > 0) {
                    // Newest published issue first
                    Collections.sort(magIssuesList, new Comparator<Issues>() {
                        @Override
                        public int compare(Issues issues, Issues t1) {
                            // editionPublished must parse as a long; a failure ends in the catch,
                            // and the list is returned unsorted.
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
     * Upserts each store keyed by store id. insertOrThrow raises on failure, which the catch turns
     * into stopping the remaining stores.
     */
    public synchronized void saveStores(List<Stores> storesList) {
        Cursor cursor = null;
        try {
            for (int i = 0; i < storesList.size(); i++) {
                String[] selectionArgs = new String[]{String.valueOf(storesList.get(i).getStore_id())};
                cursor = db.query("country", null, StoreKeys.STORE_ID + "=?", selectionArgs, null, null, null, null);
                ContentValues values = new ContentValues();
                values.put(StoreKeys.STORE_ID, storesList.get(i).getStore_id());
                values.put(StoreKeys.STORE_NAME, storesList.get(i).getStore_name());
                values.put(StoreKeys.COUNTRY_CODE, storesList.get(i).getCountry_code());
                values.put(StoreKeys.FLAG, storesList.get(i).getFlag());
                if (cursor.moveToFirst()) {
                    db.update("country", values, StoreKeys.STORE_ID + "=?", selectionArgs);
                } else {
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

    /**
     * Must run before saveAppConfig to replace a stored configuration, since that method only
     * inserts into an empty table.
     */
    public synchronized void clearGoldMagazineCount() {
        db.delete("gold_magazine_count", null, null);
    }

    /**
     * Maps one magazine's cached metadata into GetMagazineData, trimming the text fields, which
     * also removes the leading space saveMagazineMetaData adds to notes. A NULL in any trimmed
     * column throws and ends the read. An empty or NULL versionNumber becomes "1.0".
     */
    public synchronized ArrayList<GetMagazineData> getMagazineMetadata(String magazineId) {
        ArrayList<GetMagazineData> getmagmetadata_list_db = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM magazine_metadata_table WHERE magazineid = ?";
            cursor = db.rawQuery(sql, new String[]{magazineId});
            if (cursor.moveToFirst()) {
                do {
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
                    data.setAge_rate(cursor.getString(cursor.getColumnIndex("ageRate")));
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
     * Same refresh rules as saveBanners, applied to newspaper_banners_table, the table getBanners
     * reads.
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

    /**
     * Empties the purchased article table that getPurchaseStatus consults.
     */
    public synchronized void clearPurchasedArticles() {
        db.delete("purchased_article_table", null, null);
    }

    /**
     * The argument is matched against edition_id of Magazine_Sei, so an edition id has to be
     * passed.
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
     * Upserts a magazine's issue version; the magazineId column is added only on insert.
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

    /**
     * Empties banners_table, the table getBanners2 reads and saveBanners refills.
     */
    public synchronized void clearBanners() {
        db.delete("banners_table", null, null);
    }

    /**
     * Takes magazines whose age_rate and the given age both cast to integers compare at most
     * equal, with a nonzero last issue date, highest integer mag_tpc first; an empty ar becomes
     * "8". Unlike the search methods the age is bound, not written into the SQL.
     */
    public synchronized ArrayList<Magazines> getMagazines(String ar) {
        String ar_new = ar;
        ArrayList<Magazines> mag_list = new ArrayList<>();

        if (ar.equals(""))
            ar_new = "8";

        String sql = "SELECT * FROM magazine_table WHERE  CAST (age_rate AS INTEGER)" + "<=" + "CAST (? AS INTEGER)" + " AND and_lst_iss_date!=0 ORDER BY CAST (mag_tpc AS INTEGER) DESC";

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
     * True when the magazine has a smart reading row; otherwise, only for "Article", true while
     * the smartzone validity in seconds is later than now. Errors leave it false.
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

    /**
     * Empties the book favourites table.
     */
    public synchronized void clearBookFavorites() {
        db.delete("book_favorite_table", null, null);
    }




	/**
	 * Returns the stored name of the magazine, "" when there is no row; with several rows the last
	 * one read wins.
	 */
	public synchronized String getMagazineName(String magid) throws SQLiteException
	{
		String name="";
		Cursor c = null;
		try
		{
			c = db.query(true,"magazine_table",
					  null,"mid=?",new String[]{String.valueOf(magid)},null,null,null,null);
			if (c.moveToFirst())
			{
				do
				{
					name=c.getString(c.getColumnIndex("mag_name"));
				}while (c.moveToNext());
			}
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
				
		return name;
	}

	/**
	 * Sets each magazine's gold flag in place from the stored magazine row and returns the same
	 * list. A NULL stored value becomes "0", and a magazine with no row keeps whatever flag it
	 * had.
	 */
	public synchronized ArrayList<SearchMagazinesModel.Magazines> applyGoldStatus(ArrayList<SearchMagazinesModel.Magazines> magList) throws SQLiteException
	{
		Cursor c = null;
		try
		{
			for (int i = 0; i < magList.size(); i++)
			{
				c = db.query(true,"magazine_table",
						  new String[]{"evrorex_gold"},"mid=?",new String[]{String.valueOf(magList.get(i).getMagid())},null,null,null,null);
				if(c != null && c.moveToFirst()){
					do
					{
						if(c.getString(c.getColumnIndex("evrorex_gold")) != null){
							magList.get(i).setMg(c.getString(c.getColumnIndex("evrorex_gold")));
						}else{
							magList.get(i).setMg("0");
						}
					}while (c.moveToNext());
					c.close();
				}else{
					if (c != null && !c.isClosed())
					{
						c.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		return magList;
	}
	
	/**
	 * An inner class, so it can only be created through a MagazineDao instance; getSubscriptions
	 * fills purchases and leaves purchases2 empty.
	 */
	public class PurchaseLists {
		public ArrayList<Purchases> purchases;
		public ArrayList<Purchases> purchases2;
		public PurchaseLists(){
			this.purchases = new ArrayList<Purchases>();
			this.purchases2 = new ArrayList<Purchases>();
		}
	}

	/**
	 * Opens the app's database file at schema version 2 and builds or upgrades its tables when the
	 * framework asks.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			super(context, "magzterlibrary.db", null, 2);
		}

		/**
		 * Stores into MagazineDao's static dbHelper field, so this method and MagazineDao's
		 * constructor share one helper; after the first call the context argument is ignored.
		 */
		public static DatabaseHelper getInstance(Context context)
		{
			if (dbHelper == null)
			{
				dbHelper = new DatabaseHelper(context);
			}
		    return dbHelper;
		}

		@Override
		public synchronized void onOpen(SQLiteDatabase db)
		{
			super.onOpen(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// A fresh install has no tables yet: create them on the database being opened
			MagazineDao dao = new MagazineDao(appContext);
			// The handle being created is used directly, because calling getWritableDatabase from
			// inside onCreate would make the helper open the database recursively and fail.
			dao.db = db;
			dao.createTables();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Chooses the steps by the target version only, so an upgrade to 2 runs the version 2
			// steps whatever the old version was.
			switch (newVersion)
			{
				case 1:
					db.execSQL("ALTER TABLE user_details ADD COLUMN is_fb_usr text");
					db.setVersion(newVersion);
					break;
				case 2:
					db.execSQL("ALTER TABLE magazine_metadata_table ADD COLUMN ageRate text");
					db.execSQL("ALTER TABLE magazine_metadata_table ADD COLUMN isGold text");
					db.execSQL("ALTER TABLE magazine_metadata_table ADD COLUMN lud text");
					db.execSQL("ALTER TABLE magazine_metadata_table ADD COLUMN editionImage text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN age_rating text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN age_block text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN mag_lst_ad_dt text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN update_mag_banner_cat text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN update_magazines_for_category text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN fav_lst_ad_dt text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN is_publisher text");
					db.execSQL("ALTER TABLE user_details ADD COLUMN is_new_user text");
					db.execSQL("ALTER TABLE onmydevice_table ADD COLUMN editionimage text");

					// Copy age rating and gold status from the magazine table into the new metadata columns
					Cursor statusCursor = db.rawQuery("UPDATE magazine_metadata_table SET ageRate = (SELECT t2.age_rate FROM magazine_metadata_table t1,magazine_table t2 WHERE t1.magazineid = t2.mid) , isGold = (SELECT t2.evrorex_gold FROM magazine_metadata_table t1,magazine_table t2 WHERE t1.magazineid = t2.mid) WHERE magazineid IN (SELECT magazineid FROM magazine_metadata_table t1,magazine_table t2 WHERE t1.magazineid = t2.mid)", null);
					if(statusCursor.moveToFirst()){
						Log.v("MDBH","Data Updated MDBH");
					}else{
						Log.v("MDBH","Data Not Updated MDBH");
					}
					db.setVersion(newVersion);
					break;
			}
		}

	}
}



/**
 * Column name constants used by the later methods. Several similar names point at different
 * columns, e.g. MAG_ID is "magid" while MAGAZINE_ID is "mag_id", so the table being queried
 * decides which one fits.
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
 * Table name constants; as interface fields they are implicitly public, static and final.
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

