package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.evrorex.biblimags.models.Article_keywords;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.GetSubscribedIssues;
import com.evrorex.biblimags.models.Interactive;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.OnMyDevice;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.UserDetails;
import java.util.ArrayList;

// Queries and updates that read and write magazines, articles, subscriptions, downloads and
// notifications in the local database.
public class MagazineDao {

	private SQLiteDatabase db;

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

		sort = "mag_tpc";
		// The query is split around the LIKE clause so the two bound placeholders can be added
		// between the filter and the ordering. The unclosed "(" opened here is closed after the
		// second placeholder.
		String query = "SELECT * FROM magazine_table WHERE "
				+ " CAST (age_rate AS INTEGER)<="

				+ age_rate+ " AND and_lst_iss_date!=0"
				+ " AND evrorex_gold=\""+magVt+"\"" +

				" AND (mag_name LIKE ", query2 = " GROUP BY mid ORDER BY CAST ("
						+ sort + " AS INTEGER)"
						
						;

		query2 += " DESC";
		// The search text is matched as a prefix or anywhere in the name
		Cursor m = db.rawQuery(query + " ? OR mag_name LIKE ?)" + query2,
				new String[] { s + "%", "%" + s + "%" });
		// An empty result leaves the list empty. The cursor is not closed if a column lookup
		// throws, because there is no finally block here.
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

	public synchronized void deleteBookmark2(String adi)
	{
		db.delete("bookmarks_table", "id=?", new String[] { adi });
	}

	/**
	 * The newest articles come first, because the results are sorted by descending id.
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
					// A NULL column becomes "" for these fields. art_id and art_url can still be
					// null.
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
	 * Only an existing row matching all three ids is updated. No row is created, and currentList
	 * is not used.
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
	 * Returns one start and end pair per subscription row for the magazine. The list is empty when
	 * none exist or when the query fails.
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
	 * This works like the per-item version above, but it is keyed on magazine and edition only and
	 * writes to the library table.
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

	public synchronized void deleteFavoriteItem(String mid,String itemType){
		db.delete("favorites_update_table", "mid=? AND itemtype=?",
				new String[] {mid,itemType});
	}

	public synchronized ArrayList<Purchases> getPurchases() {

		// Grouping by magazineid keeps a single purchase per magazine, even when the magazine has
		// several subscription rows.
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
	 * Every on-device entry with itemId "1" whose downloadtype is "2" is switched to "-1". All
	 * rows are read into memory first and the cursor is closed before any update runs, so the
	 * updates never write to a table that an open cursor is still walking.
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

				// getString returns null for a SQL NULL, which the "" + prefix above stores as the
				// text "null". That value simply fails this comparison instead of throwing.
				if(onMyDevices.get(i).getDownloadType().equals("2")){

					ContentValues values = new ContentValues();
					values.put("downloadtype", "-1");
					db.update("onmydevice_table", values, "magazineId =? AND itemId =? AND editionId =?",
							new String[]{onMyDevices.get(i).getMid(), "1", onMyDevices.get(i).getEid()});

				}
			}
		}
		onMyDevices.clear();

	}


	/**
	 * Removes every community notification row.
	 */
	public void deleteCommunityNotifications(){

		db.delete("community_notification_table", null ,null);

	}

	public synchronized ArrayList<Article_keywords> getArticleKeywords(String publication_id, String edition_id) {
		ArrayList<Article_keywords> article_keywords= new ArrayList<>();
		Cursor cursor=null;
		try{
			cursor = db.query("issue_table_of_contents", null, "magazineId=? AND editionId=?",
					new String[] { publication_id, edition_id }, null, null, null);
			// moveToNext on a fresh cursor lands on the first row, just as moveToFirst would.
			if (cursor.moveToNext()) {
				do {
					Article_keywords keywords = new Article_keywords();
					// The "" + prefix makes a NULL column come out as the text "null".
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
	 * Every notification with read_status "0" is set to the given status, one unqid at a time. If
	 * one update throws, the remaining rows are left unchanged.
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

	public boolean isUpdateAvailable(String mid, String cdnVersion){
		Cursor c = null;
		try {
			c = db.query(true, "magazine_table", null,
					"mid=?", new String[] { mid }, null, null,
					null, null);
			
			if(c != null && c.getCount() > 0 && c.moveToFirst()){

				int mag_cdn_version = 0;
				// Reads the second column of the row by position rather than by name, so this
				// depends on the column order of magazine_table. A value that is not an integer
				// throws NumberFormatException, which the catch below turns into a false result.
				int prev_mag_cdn_version = Integer.valueOf(c.getString(1));
				// A null cdnVersion skips the comparison and falls through to false. An unknown
				// mid, which gives no rows, also returns false.
				if(cdnVersion != null){

					mag_cdn_version = Integer.valueOf(cdnVersion);

					// Only a strictly newer version counts as an update. For example, a stored 4
					// and an incoming "5" return true, while an incoming "4" returns false.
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
	 * If several rows exist, the fields from the last row win, because each loop pass overwrites
	 * the same object. With no rows, a blank UserDetails is returned.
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
					// A NULL lib_usr_id becomes the text "null", not null.
					userDetails.setLibUsrId(""+cursor.getString(cursor.getColumnIndex("lib_usr_id")));
					userDetails.setUsrFName(cursor.getString(cursor.getColumnIndex("usr_f_name")));
					userDetails.setUsrEmail(cursor.getString(cursor.getColumnIndex("usr_email")));
					userDetails.setUsrImg(cursor.getString(cursor.getColumnIndex("usr_img")));
					userDetails.setFb_graphid(cursor.getString(cursor.getColumnIndex("fb_graph_id")));
					userDetails.setLast_sync_time(cursor.getString(cursor.getColumnIndex("last_sync_time")));

					// The "" + prefix turns a SQL NULL into "null". Both "null" and an empty value
					// are then mapped to "0", so gender and year are never empty.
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
	 * The update only runs when a row with this unqid exists. An unknown key changes nothing.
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
	 * With checkPage set, at most one ad is returned: the first row the query yields. Otherwise
	 * every campaign row for the magazine is returned.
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
	 * At most one entry is returned, even when several rows match the mid. Only the CDN version
	 * and the first and last Android issue dates are filled in; the other fields keep their ""
	 * defaults.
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

}
