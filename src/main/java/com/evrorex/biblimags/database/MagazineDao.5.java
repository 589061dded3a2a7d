package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.Clippings;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.SubCategory;
import com.evrorex.biblimags.utils.PreferenceHelper;
import java.util.ArrayList;
import java.util.List;

public class MagazineDao {
	private static DatabaseHelper dbHelper;
	private static Context appContext;
	private SQLiteDatabase db;
	
	/**
	 * Inserts every bookmark in one transaction with a single precompiled statement. A null or
	 * empty list returns before the transaction starts. Rows are always inserted; nothing is
	 * checked for duplicates.
	 */
	public synchronized void saveBookmarks(List<Bookmarks> savedItems) {
		if (savedItems == null || savedItems.size() <= 0) {
			return;
		}
		
		db.beginTransaction();
		SQLiteStatement stmt = db.compileStatement("INSERT INTO bookmarks_table (uid, bp, it, id, tit, mid, ft, pi, bd, iss_id, bt) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		for (Bookmarks data : savedItems) {
			// p ends up holding only the part of getPi() before the first "-". For "12-3" that
			// binds "12" at position 8. A null pi throws in split, and the catch binds "0"
			// instead.
			String[] p = new String[] {};
			try {
				p = data.getPi().split("-");
			} catch (Exception e) {
				p = new String[] {"0"};
				e.printStackTrace();
			}
			stmt.bindString(1, data.getUid());
			// Null bp, bd and bt are replaced with "0" because bindString does not accept null.
			// The other fields are bound as given, so they must be non-null.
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
			// Clears the bound values so that nothing from this row carries over into the next
			// execute.
			stmt.clearBindings();
		}
		// setTransactionSuccessful is reached only if every execute succeeded. If one throws,
		// endTransaction is never called.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Builds the main categories (main_cat_id "0") of one item type. Each one carries the
	 * subcategories whose main_cat_id equals its category_id. On error, the list built so far is
	 * returned.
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
	 * Upsert keyed on categoryid: an existing row is updated in place, otherwise a new row is
	 * inserted.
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
	 * When more than one row matches, the name from the last row wins. With no match, the result
	 * is "".
	 */
	public synchronized String getCategoryName(String category_id) throws SQLiteException {

		ArrayList<Category> catList = new ArrayList<Category>();
		String catName = "";
		Cursor cursor = null;
		try {
			// Only rows with item_type "1" are searched.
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
	  * Each article is upserted on the key itemId + issueId + artId. The stored magazine_id and
	  * edition_id come from the article itself, not from the parameters, so the two must agree for
	  * later lookups to match. A null list throws.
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
	  * Matches only a favourite main category (main_cat_id "0", is_fav "1"). Returns "" when
	  * nothing matches.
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
	 * On update only the two sei fields change. The key columns are added to the values only when
	 * a new row is inserted.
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
	
	public synchronized ArrayList<Clippings> getClippings(String userId, String status) {
		ArrayList<Clippings> clipList = new ArrayList<Clippings>();
		Cursor cursor = null;
		
		try {
			String query = "uid=? AND status=?";
			// Newest first, sorted on the ad column. Note that ad is stored as text, so the order
			// is by text, not by number.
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
	 * Same pattern as saveBookmarks: a single transaction with insert-only rows. Every field
	 * except article type must be non-null, or bindString throws.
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
			// A null article type is stored as "". aType at position 15 has no such guard.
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
	 * Must be called before any other method, since they all use db without a null check. The
	 * nested synchronized on the same monitor is re-entrant and adds nothing.
	 */
	public SQLiteDatabase openDatabase() throws SQLException {
		synchronized (this) {
			synchronized (this) {
				db = dbHelper.getWritableDatabase();
				return db;
			}
		}
	}

	public synchronized void saveArticleTime(String itemId, String updatedTime, String loadedCount, String hasNext) {

		ContentValues values = new ContentValues();
		values.put("magazineid", itemId);
		values.put("loadedCount", loadedCount);
		values.put("hasNext", hasNext);
		// The string "0" means no new time. The column is left out of the values, so an update
		// keeps the stored time and an insert leaves it unset.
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

		long sz_validity = PreferenceHelper.getInstance(appContext).getLong("smartzone_valdity");
		long tz = System.currentTimeMillis() / 1000;
		boolean hasAccess = false;
		String sz_passcode = PreferenceHelper.getInstance(appContext).getString("smartzone_passcode","");
		boolean isVerified = PreferenceHelper.getInstance(appContext).getBoolean("smartzone_verified",false);

		// Access is granted only while the stored validity, compared in seconds against the
		// current time, is still in the future. A non-empty passcode must also be verified; an
		// empty passcode skips that check.
		if (sz_validity > tz && (sz_passcode.equals("") || (!sz_passcode.equals("") && isVerified))) {
			String sz_accessType = PreferenceHelper.getInstance(appContext).getString("smartzone_accesstype","");
			String sz_libId = PreferenceHelper.getInstance(appContext).getString("smartzone_libId","");

			// The item type "Article" is granted outright, before any access type is looked at.
			if(itemtype.equals("Article")){
				hasAccess = true;
			} else if (sz_accessType.equals("gold")) {
				String isGoldEnabled = "0";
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
				// Unlike the "gold" branch, the check here runs even when no metadata row exists.
				// In that case isGoldEnabled stays "0" and the decision falls through to
				// isSmartReadingAvailable.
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
	  * A non-empty magId filters by both ids. Otherwise a non-empty issueId filters by itemId
	  * alone. If both are empty, the list is empty.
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
}
