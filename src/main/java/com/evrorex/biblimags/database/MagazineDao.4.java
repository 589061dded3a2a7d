package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.evrorex.biblimags.models.AdvertisementPage;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.CurrentIssue;
import com.evrorex.biblimags.models.DiffPrice;
import com.evrorex.biblimags.models.Format;
import com.evrorex.biblimags.models.Interactive;
import com.evrorex.biblimags.models.OnMyDevice;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access over one SQLiteDatabase, storing lists as delimited strings in single columns. Most
 * public methods are synchronized, so calls on the same instance run one at a time.
 */
public class MagazineDao {
	private SQLiteDatabase db;

	/**
	 * Updates the issues row for (res, eid) and upserts its format row with itemid "1" from the
	 * first format only. Exceptions are printed and swallowed, so a failure partway leaves earlier
	 * writes in place.
	 */
	public synchronized void saveIssue(CurrentIssue item, String res, String eid) {
		Cursor imgCursor = null;

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("numberofSupplements",item.getNumberofSupplements());
			initialValues.put("is_portrait",item.getIsPortrait());
			initialValues.put("is_lndscape",item.getIsLndscape());
			initialValues.put("is_sharing",item.getIsSharing().toString());
			initialValues.put("isPreviewAvailable",item.getIsPreviewAvailable());

			initialValues.put("ismagfly",item.getIsmagfly());
			initialValues.put("editionPrice",item.getEditionPrice());
			initialValues.put("editionPriceIdentifier",item.getEditionPriceIdentifier());

			// Prices and ad pages are stored as ";# "-separated fields, each entry ending in " :#"
			List<DiffPrice> getdiffprice1 = item.getDiffPrice();
			// Each price becomes "origin;# currency;# country;# price :#". For example, A, USD, US
			// and 1.99 give "A;# USD;# US;# 1.99 :#". An empty list stores "".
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
					// Ad page entries start with a space and use the same ";# " and " :#"
					// separators, so readers that split on ";#" keep the leading spaces.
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
			
			// This is an update only. If no issues row matches magazineId and editionId, nothing
			// is written to issues_table, but the format row below is still written.
			db.update("issues_table", initialValues,"magazineId = ? AND editionId = ?",
					new String[] { res, eid });
			// The cursor is used only to check whether a format row exists for this edition with
			// itemid "1".
			imgCursor = db
					.query("formats_table",
							null,
							"edition_id=? AND itemid=?",
							new String[] { eid, "1" }, null, null, null);

			try {

				ContentValues digitalIssueValue = new ContentValues();

				digitalIssueValue.put("itemid","1"); 
				digitalIssueValue.put("magazineId",res);
				digitalIssueValue.put("edition_id",eid);
				// Only the first format is stored. An empty formats list throws here; the inner
				// catch handles it and no format row is written, while the issues update above is
				// already applied.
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

				// The update matches on magazineId as well. An existing row for the same edition
				// and item under another magazineId makes this update touch nothing, and no insert
				// happens.
				if (imgCursor.moveToFirst()) {

					db.update("formats_table",
							digitalIssueValue,
							"magazineId=? AND edition_id=? AND itemid=?",
									new String[] { res, eid, "1" });
				} else {
					db.insert("formats_table", null,
							digitalIssueValue);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally {

				// The cursor is closed here, and the isClosed check in the outer finally keeps it
				// from being closed twice.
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
	 * Reads every config row. Lists are rebuilt from the delimited columns written by
	 * saveAppConfig. A parse error drops the current row and returns the rows already built.
	 */
	public synchronized ArrayList<AppConfigModel> getAppConfigs() throws SQLiteException{
		ArrayList<AppConfigModel> appConfigList = new ArrayList<>();
		Cursor cursor = null;

		try {
			// The first argument true makes the query DISTINCT.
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
						// String.split drops the trailing empty entry. For example, " 12;# a.png
						// :# 13;# b.png :#" splits into " 12;# a.png" and " 13;# b.png", so
						// store_id is " 12" and thumb is " a.png", with leading spaces kept.
						String[] bannerString = changedBannerString.split(" :#");
						for(int i = 0;i < bannerString.length;i++){
							// An entry without ";#" throws ArrayIndexOutOfBounds on the thumb,
							// which is caught by the outer catch.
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
							// Only one home text is stored, as "title;###type". A value without
							// ";###" throws on the type.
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

			// This close handles the success path; the catch below closes the cursor on failure.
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
	 * All rows are inserted in one transaction, reusing one compiled statement. The rows commit
	 * only if every insert in the loop completes before setTransactionSuccessful.
	 */
	public void insertAdCampaigns(String mid, List<Interactive> interactiveAds) {

		db.beginTransaction();
		SQLiteStatement insertStmt = db.compileStatement("INSERT INTO ad_campaign_table (mid, camp_id, aid, inter_id, path, type, title, impval, campfq, interfq, devicesupported, page, pread, adafter, st, ed, thumb) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		for(Interactive interactive : interactiveAds){
			// bindString rejects null, so every Interactive field must be non-null.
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
			// Bindings are cleared so that nothing from the previous row carries into the next.
			insertStmt.clearBindings();
		}

		db.setTransactionSuccessful();
		db.endTransaction();

	}

	public synchronized void updatePurchase(String userId, String issueid, String issueImage,String issueName,
			String magName) {
		Cursor purchaseCursor = null;
		try {
			// This cursor is not read. The update below runs whether or not a purchase row exists,
			// and it changes nothing when none matches.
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
	 * Selects banners by type. Type 11 ignores the date and device filters. For types 3, 2 and 5,
	 * banners must be active at currentTime and match the device or device '0'. Any other type
	 * leaves the cursor null; the resulting exception is caught and an empty list is returned.
	 */
	public synchronized ArrayList<Banners> getBanners2(String ag, String currentTime, String storeid,
													   int type, String device) throws SQLiteException {

		ArrayList<Banners> allBanners = new ArrayList<Banners>();
		Cursor cursor = null;
		// A device value of '0' makes a banner match every device.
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
					// Type 3 excludes banner types 3 and 5.
					qry += " AND (type !='3' AND type !='5')";
					cursor = db.rawQuery(qry, qryArgs);
				} else if (type == 2) {
					// Type 2 keeps only banner types 1, 2 and 5.
					qry += " AND (type ='5' OR type ='2' OR type ='1')";
					cursor = db.rawQuery(qry, qryArgs);
				} else if (type == 5) {

					// Type 5 excludes banner type 5.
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
	 * Writes the config only when gold_magazine_count is empty, so an existing row is never
	 * changed. Prefixing "" turns a null argument into the text "null".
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
				// Banners are stored as " store;# thumb :#" entries for getAppConfigs to split.
				if(banners != null && banners.size() > 0){
					StringBuffer strb = new StringBuffer();
					for(int i = 0; i< banners.size();i++){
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
				// Only the first home text is kept, joined with ";###".
				initialValues.put("home_text","" + homeTextArray.get(0).getTitle() + ";###" +
						homeTextArray.get(0).getType());
			}else{
				initialValues.put("home_text", "");
			}

			if(issueTextArray != null && issueTextArray.size() > 0){
				// Only the first issue text is kept, joined with ";###".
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
	 * Returns one row per magazine, ordered by most recently read. Each row's download percentage
	 * is looked up with downloadtype as the item_id.
	 */
	public synchronized ArrayList<OnMyDevice> getOnMyDevices2(String downloadtype, String order) {

			ArrayList<OnMyDevice> onmydevice = new ArrayList<OnMyDevice>();
			Cursor onmydeviceCursor = null;
	
	
			if (order != null) {
				order.equals("");
			}
	
			// GROUP BY magazineId gives one row per magazine, but which edition's columns SQLite
			// returns for that group is not fixed by the query.
			String selectQuery = "SELECT * FROM onmydevice_table INNER JOIN issues_table ON onmydevice_table.editionId=issues_table.editionId GROUP BY issues_table.magazineId ORDER BY onmydevice_table.lastReadMilliSec DESC";
	
			onmydeviceCursor = db.rawQuery(selectQuery,null);
	
	
			try {
				if (onmydeviceCursor != null) {
					if (onmydeviceCursor.moveToFirst()) {
						do {
							
							OnMyDevice od = new OnMyDevice();
							// Prefixing "" turns a null column into the text "null" instead of
							// null.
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


							// This runs one extra query per result row. A missing row sets the
							// percentage to "0".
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

	public synchronized void markArticleRead(String articleid){

		  db.beginTransaction();
		  SQLiteStatement insertStmt =
		  db.compileStatement("REPLACE INTO article_read_table (articleid) values (?)");
		  // Prefixing "" stores a null articleid as the text "null".
		  insertStmt.bindString(1, ""+articleid);
		  insertStmt.executeInsert();		  
		  insertStmt.clearBindings();
		  
		  db.setTransactionSuccessful();
		  db.endTransaction();


	}

	/**
	 * Picks a filter from issueid and selectedMenu. A null issueid or selectedMenu throws; the
	 * exception is caught and an empty list is returned.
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
					// selectedMenu is inlined into the SQL only when it equals "1", so this
					// condition is always the literal it=1.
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
						// All of the user's bookmarks are returned, newest bd first, whatever
						// their type.
						allDataCursor =db.query(true, "bookmarks_table", null,
								"uid=?", new String[] { String.valueOf(currentUserId) }, null, null, "bd DESC", null);
					}
				}
			}

			// Columns are read by name. In the joined query, columns that appear in both tables
			// resolve to whichever one getColumnIndex finds first.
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

	
}
