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

/**
 * Data-access object over the app's SQLite tables. The helper and context are static, so each new
 * instance replaces them for every instance; queries use the instance field db, which stays null
 * until openWritableDatabase or tableExists(…, true) sets it.
 */
public class MagazineDao {
	
	private SQLiteDatabase db;
	private static Context appContext;
	private static DatabaseHelper dbHelper;
	
	
	public MagazineDao(Context context){
		appContext = context;
		dbHelper = DatabaseHelper.getInstance(appContext);
	}


	public synchronized void clearBookPurchases(){
		db.delete("book_purchase_table", null, null);
	}

	/**
	 * Not synchronized, unlike most readers here, so it can run alongside writes made through this
	 * object.
	 */
	public ArrayList<PushNotificationModel> getPushNotifications(){
		ArrayList<PushNotificationModel> pnsList = new ArrayList<PushNotificationModel>();

		Cursor cursor= null;
		try{
			cursor = db.query("evrorex_notification_table", null, null, null, null, null, null);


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
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return pnsList;
	}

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
					// ed is compared against whole seconds. A null or non-numeric value throws,
					// the catch ends the scan, and any row after it is never checked, so the
					// result is false unless an earlier row already matched.
					long subTime = Long.parseLong(cur.getString(cur.getColumnIndex("ed")));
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
	
	public synchronized void clearBookmarkSubs(){
		db.delete("bookmarksub_table", null, null);
	}

	public synchronized ArrayList<NewsLanguageModel> getNewsLanguages() throws SQLiteException {

		ArrayList<NewsLanguageModel> newsLanguageList = new ArrayList<NewsLanguageModel>();
		Cursor cur = null;

		try {
			cur = db.query(true, "news_language", null, null, null, null, null, null, null);
			// If the query throws before returning, cur is null and the catch only prints the
			// error. The cursor is closed on both the normal path and the error path.
			if(cur.moveToFirst()) {
				do {
					NewsLanguageModel newsLanguageModel = new NewsLanguageModel();
					newsLanguageModel.setName(cur.getString(cur.getColumnIndex("lang")));
					newsLanguageModel.setLanguage_code(cur.getString(cur.getColumnIndex("lang_code")));
					newsLanguageModel.setLetter(cur.getString(cur.getColumnIndex("lang_letter")));
					newsLanguageList.add(newsLanguageModel);
				} while (cur.moveToNext());
			}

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
	 * Quotes are doubled so a name such as O'Brien stays inside the SQL literal. The second test
	 * matches the trimmed name, so a stored "Times" is found for the input "Times ". A null name
	 * throws here.
	 */
	public boolean isFollowingNews(String newsName) {
		newsName = newsName.replace("'", "''");
		String query = "Select * from news_following where name = '" + newsName + "'"
				+ " OR name = '" + newsName.trim() + "'";

		Cursor cursor = db.rawQuery(query, null);
		int count = cursor.getCount();

		if (count > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	public synchronized void clearBookmarks(){
		db.delete("bookmarks_table", null, null);
	}
	
	public synchronized ArrayList<Banners> getBanners(String age_rate, String currentDate, String store_id, int type, String device) throws SQLiteException {
		
		ArrayList<Banners> bannersList = new ArrayList<Banners>();
		Cursor cur = null;
		// The same date string fills both start_date and end_date, so a banner is live when start
		// <= now < end, compared as text. Device '0' matches every device.
		String query = "SELECT * FROM newspaper_banners_table WHERE age_rating <=? AND start_date <=? AND end_date >? AND store_id =? AND (device =? OR device ='0')";
		String[] queryArgs = new String[]{String.valueOf(age_rate), String.valueOf(currentDate), String.valueOf(currentDate), String.valueOf(store_id), String.valueOf(device)};
		try {
			// Only types 11, 3, 2 and 5 choose a query. For any other value cur stays null, and
			// moveToFirst throws a NullPointerException inside the try, so the method returns an
			// empty list.
			if(type == 11){
				// Type 11 ignores dates and device and filters only on age rating, store and the
				// type column itself.
				cur = db.query(true, "newspaper_banners_table", null, "age_rating<=? AND store_id=? AND type=?",
						new String[]{String.valueOf(age_rate), String.valueOf(store_id), String.valueOf(type)},
						null, null, null, null);
				
			}else if(type == 3){
				query+=" AND (type !='3' AND type !='5')";
				cur = db.rawQuery(query, queryArgs);
				
			}else if(type == 2){
				query+=" AND (type ='5' OR type ='2' OR type ='1')";
				cur = db.rawQuery(query, queryArgs);
				
			}else if(type == 5){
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
	
	public synchronized boolean isMetadataExpired(String mag_id){
		boolean isExpired = true;
		String query = "SELECT * FROM magazine_metadata_table WHERE magazineid = ?";
		// The query runs outside the try, so a database error here propagates to the caller, while
		// errors in reading or parsing are treated as expired.
		Cursor cr = db.rawQuery(query, new String[]{String.valueOf(mag_id)});
		
		try {
			if (cr.moveToFirst()) {
				String last_updated_time = cr.getString(cr.getColumnIndex("lud"));
				if (last_updated_time != null && !last_updated_time.equalsIgnoreCase("")) {
					long curtime = System.currentTimeMillis();

					long diffmillis = curtime - Long.parseLong(last_updated_time);
					// The day is 86,400,000 ms. A row saved 25 hours ago gives about 90,000,000
					// and counts as expired. A missing row, an empty lud or an unparseable value
					// also leaves the result true.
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
			isExpired = true;
		}
		
		return isExpired;
	}
	
	public synchronized void deleteClipping(String clipping_id){
		db.delete("clippings_table", "cid=?", new String[]{clipping_id});
	}
	
	public synchronized NewsLiveModel getSavedNews(String clientid){

		NewsLiveModel mResultArticle = new NewsLiveModel();
		ArrayList<NewsLiveModel.Article> articleList = new ArrayList<NewsLiveModel.Article>();
		Cursor cursor = null;
		try {
			cursor = db.query("news_saved_articles", null, "uid=?",
					new String[]{clientid}, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					NewsLiveModel.Article mArticle = mResultArticle.new Article();


					mArticle.setTitle(cursor.getString(cursor.getColumnIndex("headline")));
					mArticle.setThumb(cursor.getString(cursor.getColumnIndex("articlethumb")));
					mArticle.setDate(cursor.getString(cursor.getColumnIndex("articledate")));
					mArticle.setSrcname(cursor.getString(cursor.getColumnIndex("source")));
					mArticle.setShortDesc(cursor.getString(cursor.getColumnIndex("shortdescription")));
					mArticle.setUrl(cursor.getString(cursor.getColumnIndex("detailurl")));
					mArticle.setSrc_id(cursor.getString(cursor.getColumnIndex("sourceid")));
					mArticle.setSavedTime(cursor.getString(cursor.getColumnIndex("savedtime")));
					// A source stored as the literal text "null" is shown as empty. A real SQL
					// NULL makes equals throw, and that ends the whole load.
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

	
	public String getPurchaseStatus(String issueId,String articleId){

		Cursor cursor = null;
		Cursor cursor1 = null;
		String purchaseStatus="0";

		try {
			String[] columns11 = {"iss_id"};
			cursor1=db.query("purchase_table",columns11,"iss_id=?",
					new String[]{issueId},null, null, null);
			// A whole-issue purchase wins without looking at the article table.
			if(cursor1 !=null && cursor1.getCount()>0){
				purchaseStatus="1";
			}else{
				String[] columns = {"art_id"};
				cursor=db.query("purchased_article_table",columns,"art_id=?",
						new String[]{articleId},null, null, null);
				if(cursor!=null && cursor.getCount()>0){
					// The cursor is not moved to a row first, so getString runs at position -1.
					// The pf column is also absent from the projected columns. Either way the
					// catch keeps the status at "0".
					if(cursor.getString(cursor.getColumnIndex("pf")).equals("1")){
						purchaseStatus="1";
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.recordException(e);
		}finally {
			if (cursor1 != null && !cursor1.isClosed()) cursor1.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
			return purchaseStatus;
	}
	
	public synchronized void clearFavorites(){
		db.delete("favorites_table", null, null);
	}
	
	public synchronized ArrayList<String> getSavedArticleUrls(String clientid){
		
		ArrayList<String> reArticleURLList =  new ArrayList<String>();

		Cursor cursor = null;
		try {

			cursor = db.query("news_saved_articles", new String[]{"detailurl"}, "uid=?",
					new String[]{clientid}, null, null, null);

			if (cursor.moveToFirst()) {
				do {

					// Index 0 is detailurl, the only projected column.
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
	 * With openDb false, db must already be set or rawQuery throws. Matching on tbl_name means a
	 * name that only an index or trigger carries still counts, because those rows hold their
	 * owning table's name in tbl_name.
	 */
	public boolean tableExists(String tableName, boolean openDb) {
		if(openDb) {
			if(db == null || !db.isOpen()) {
				db = dbHelper.getReadableDatabase();
			}
		}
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

	public synchronized void deleteFollowingNews(String sourceName){
		try {
			// The same name is bound twice, so this deletes only exact matches. Unlike
			// isFollowingNews, there is no trimmed variant.
			db.delete("news_following", "name=? OR name=? ", new String[] {sourceName,sourceName});
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public synchronized ArrayList<OnMyDevice> getOnMyDevices(String userId, String userBehaviour) {

		// This block has no effect; userBehaviour is not used.
		if(userBehaviour!=null){
			userBehaviour.equals("");
		}

		String sql;
		// Inner join: device entries without a matching issue row are left out.
		sql = "SELECT * FROM onmydevice_table INNER JOIN issues_table ON onmydevice_table.editionId=issues_table.editionId";
		Cursor res = db.rawQuery(sql, null);

				ArrayList<OnMyDevice> offlineData = new ArrayList<OnMyDevice>();
				try {
					if (res != null) {
						if (res.moveToFirst()) {
							do {

								OnMyDevice detail = new OnMyDevice();
								// Prefixing "" turns a SQL NULL into the text "null" rather than a
								// Java null.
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
								// One extra query per row. The userId argument is matched against
								// item_id. With no progress row the percentage defaults to "0".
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
	 * Must be called before any query or delete method, or they fail on a null db. If the helper
	 * is null, db keeps its earlier value and the method still returns this, so calls can be
	 * chained.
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

	public synchronized void clearLibraryUsers(){
		db.execSQL("delete from library_user_table");
	}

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

					// A null or non-numeric catid throws, and the list then holds one model with
					// no detail list set. When nothing matches the URL, the list holds one model
					// with an empty detail list.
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
	 * Returns false only on SQLException. It returns true even when no row matched.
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
	
	public synchronized void clearGoldTable(){
		db.delete("mag_gold_table", null, null);
		
	}
	
}
