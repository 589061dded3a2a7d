package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import com.evrorex.biblimags.store.StoreKeys;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetMagazineSeiSample;
import com.evrorex.biblimags.models.NewsLanguageModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Manages the app's local SQLite database: saving and reading magazine, news,
// notification and category data, and creating the tables.
public class MagazineDao {

	/**
	 * Static, so it is shared by every instance of this class.
	 */
	private static Context appContext;

	/**
	 * Per-instance handle used by every query here; it must be open before any method runs, or the
	 * call fails.
	 */
	private SQLiteDatabase db;

	/**
	 * Static helper shared by all instances.
	 */
	private static DatabaseHelper dbHelper;

	/**
	 * Synchronized methods hold this instance's lock while querying; saveNotification and
	 * createDatabase are not synchronized and can run concurrently with them.
	 */
	public synchronized boolean hasSei(String editionId) {
		Cursor cursor = null;
		try {
			// Distinct query on edition_id only; any matching row in Magazine_Sei makes this true,
			// and no row or an empty table gives false.
			cursor = db.query(true, "Magazine_Sei", null,
					"edition_id=? ", new String[] { String.valueOf(editionId) }, null,
					null, null, null);
			// Unlike the other readers here, query errors are not caught and reach the caller; the
			// finally block still closes the cursor.
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public synchronized ArrayList<GetDetailedArticles.Articles> getEasyReadArticles(
			String magID, String issID) {
		Cursor cursor = null;
		ArrayList<GetDetailedArticles.Articles> arrArticles = new ArrayList<GetDetailedArticles.Articles>();
		try {
			// Returns every stored article for this magazine and edition pair in table order; no
			// matches give an empty list, never null.
			cursor = db.query("issue_easyread_details", null,
					"magazine_id=? AND edition_id=?",
					new String[] { magID, issID }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					GetDetailedArticles getDetailedArticles = new GetDetailedArticles();
					// Articles is an inner class, so each one needs its own enclosing
					// GetDetailedArticles instance.
					GetDetailedArticles.Articles articles = getDetailedArticles.new Articles();
					// getColumnIndex returns -1 for a missing column, and getString then throws;
					// the catch below ends the loop and returns only the articles read so far.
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
			// The action argument is stored in the ed column and pubdate in pd; readers of this
			// table must use these column names.
			cv.put("ed", action);
			cv.put("read_status", read);

			// Looks up an existing row by unqid first, so a notification received twice updates
			// that row rather than adding a second one; a null unqid matches nothing and always
			// inserts.
			cursor = db.query("evrorex_notification_table", null, "unqid"
					+ "=?", new String[] { unqid }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Overwrites every column of the matched row, including read_status, with the
				// values passed in.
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

	public void createDatabase(Context context) throws IOException {

		try {
			// The returned path is not used.
			context.getDatabasePath("magzterlibrary.db")
					.getAbsolutePath();
			// Checks for magazine_table; the boolean argument's meaning depends on tableExists.
			tableExists("magazine_table", true);
			Log.i("@@@@@", "createdb");
		} catch (Exception e) {

		}
	}

	public synchronized ArrayList<GetMagazineSeiSample> getMagazineSeiSamples(String mid, String editionId)
			throws SQLiteException {
		Cursor cursor = null;
		ArrayList<GetMagazineSeiSample> magazineSeiSamples = new ArrayList<GetMagazineSeiSample>();

		try {
			// Distinct query, so identical sei_fp and sei_pw rows for the same edition collapse
			// into one sample.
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
			// The cursor is closed both on the normal path and in the catch block, because there
			// is no finally block here.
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

	public synchronized void saveNewsLanguages(List<NewsLanguageModel> arrLanguage) {

		try {
			// A null or empty list writes nothing.
			if (arrLanguage != null && arrLanguage.size() > 0) {
				for (int i = 0; i < arrLanguage.size(); i++) {
					Cursor cursorCheck = null;
					try {
						// Checks for an existing row with the same name before writing, so
						// repeated language lists replace entries instead of failing on the
						// primary key of news_language.
						cursorCheck = db.query("news_language", null,
								"lang=?", new String[] { String.valueOf(arrLanguage.get(i).getName()) },
								null, null, null, null);

						ContentValues cv = new ContentValues();
						cv.put("lang", arrLanguage.get(i).getName());
						cv.put("lang_code", arrLanguage.get(i).getLanguage_code());
						cv.put("lang_letter", arrLanguage.get(i).getLetter());

						// A failure for one language is caught inside the loop, so the remaining
						// languages are still saved; the cursor is closed only when the write
						// succeeds.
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

	public synchronized void createTables() {

		Log.i("@@@@@", "createtables");
		// Columns are all declared as text, apart from a few integer keys and flags, so numbers
		// and dates are stored and compared as strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS magazine_table (and_lst_mag_img text, age_rate text, status text, lastupddate text,mag_iss_ver text, and_frst_iss_date text, and_lst_iss_date text,and_lst_iss_id text, mag_name text, mag_cdn_ver text, mag_ver text, mid text primary key, mag_meta_ver text, evrorex_gold text, mag_lang text, mag_tpc text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS category_table (category_id text, item_type text, name text, image text, is_fav text,main_cat_id text );");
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
		// Rows here are keyed by an autoincrement id, not by edition_id, so one edition can hold
		// several rows; hasSei only checks that at least one exists.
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
		// This repeats the CREATE for news_live_notifiaction_table, which IF NOT EXISTS makes a
		// no-op.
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
		// The country table's column names come from StoreKeys constants, so renaming those
		// constants changes the schema for new installs only.
		db.execSQL("CREATE TABLE IF NOT EXISTS country (" + StoreKeys.COUNTRY_CODE + " text, "
				+ StoreKeys.COUNTRY_NAME + " text, " + StoreKeys.STORE_ID + " text, "
				+ StoreKeys.STORE_NAME + " text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS evrorex_notification_table (media text,msg text,type text,notification_type text,title text,data text,unqid text,pd text,ed text,read_status text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS ad_campaign_table (camp_id text,aid text,mid text,inter_id text,path text,type text,title text,impval text,campfq text,interfq text,devicesupported text,page text,pread text,adafter text,ed text,st text,thumb text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS geo_based_gold_table (sd text, ad text, type text, ed text, lid text, mids text );");
		db.execSQL("CREATE TABLE IF NOT EXISTS article_read_table (articleid text primary key );");
		db.execSQL("CREATE TABLE IF NOT EXISTS smart_reading_table (magazineid text primary key);");
		// This repeats the CREATE for smart_reading_table, which IF NOT EXISTS makes a no-op.
		db.execSQL("CREATE TABLE IF NOT EXISTS smart_reading_table (magazineid text primary key);");
		// Stamps the schema version as 2 after all CREATE statements have run, so a later open
		// sees the tables as current; every statement uses IF NOT EXISTS, so calling this again on
		// an existing database adds only missing tables and never alters existing columns.
		db.setVersion(2);

	}

	public synchronized ArrayList<Category> getFavoriteCategories(String userID)
			throws SQLiteException {

		Cursor cursor = null;
		ArrayList<Category> categories = new ArrayList<Category>();

		try {
			// Reads every row of category_table; the userID argument does not narrow the query.
			cursor = db.query(true, "category_table", null, null, null, null,
					null, null, null);
			if (cursor.moveToFirst()) {
				do {
					// The four constructor values are left null because each field is set from the
					// cursor below.
					Category category = new Category(null, null, null, null);
					category.setCategory_id(cursor.getString(cursor
							.getColumnIndex("category_id")));
					category.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					category.setImage(cursor.getString(cursor
							.getColumnIndex("image")));
					category.setIs_fav(cursor.getString(cursor
							.getColumnIndex("is_fav")));
					// Only rows whose is_fav parses to a positive integer are returned; null or
					// non-numeric values throw, are logged, and the row is skipped without
					// stopping the loop.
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

}
