package com.evrorex.biblimags.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.Followings;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.SubCategory;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO over the app's SQLite tables. Most writes are guarded by try/catch that only print the stack
 * trace, so a failed query or insert is silently dropped and callers get an empty list or no
 * change rather than an exception.
 */
public class MagazineDao {
    private SQLiteDatabase db;

    /**
     * Upserts a reading record keyed by magazineId, editionId and itemId. An existing row is only
     * touched when lastRead is non-empty; a new row is only inserted when lastReadMillis is
     * non-empty. Any null string argument throws on equalsIgnoreCase and is swallowed by the
     * catch, so nothing is written.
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
                // Empty lastRead means "no new position", so the existing row is left exactly as
                // it is, including formatType.
                if(!lastRead.equalsIgnoreCase("")){
                    contentValues.put("lastread", lastRead);
                    contentValues.put("formatType", formatType);
                    // Only overwrite the stored millis when a value was supplied, so an update
                    // without a timestamp keeps the previous one.
                    if(!lastReadMillis.equalsIgnoreCase(""))
                        contentValues.put("lastReadMilliSec", lastReadMillis);
                    // Both "" and "-1" are treated as "unknown download type" and keep the stored
                    // value; on insert, however, downloadType is stored as given, even "-1".
                    if(!downloadType.equalsIgnoreCase("") && !downloadType.equals("-1"))
                        contentValues.put("downloadtype", downloadType);
                    db.update("onmydevice_table", contentValues, "magazineId=? AND editionId=? AND itemId=?",new String[]{magazineId,editionId,itemId});
                }
            }
            else {
                // A row is created only when a timestamp is known; a call with empty
                // lastReadMillis and no existing row does nothing.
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


    public void deleteAdCampaign(String magazineId) {

        db.delete("ad_campaign_table", "mid=?", new String[]{magazineId});

    }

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
     * Replaces all banners with the given list. The table is wiped only when the list is
     * non-empty, so a null or empty list keeps the old banners instead of clearing them.
     */
    public synchronized void saveBanners(List<Banners> bannersList, String itemType, String storeId)
    {
        if (bannersList != null)
            if (bannersList.size() > 0) {
                // After this delete the per-banner lookup below can only find rows inserted
                // earlier in this same loop, so a duplicate ban_id in the list updates that row
                // rather than adding a second one.
                db.delete("banners_table", null, null);
            }

        try

        {
            if(bannersList!=null) {
                if(bannersList.size()>0) {
                    for (int i = 0; i < bannersList.size(); i++) {
                        // Each banner has its own try, so one bad entry is skipped and the rest
                        // are still saved. If an exception is thrown before the close below, that
                        // cursor stays open.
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

    public synchronized void deleteDownloadProgress(String magazineId, String editionId, String itemId) {
        db.delete("download_progress_table", "magazineId=? AND editionId=? AND itemId=?", new String[]{magazineId, editionId, itemId});
    }

    /**
     * Returns the news followings for uid, newest first by the text value of "time". Errors are
     * swallowed and yield an empty or partial list.
     */
    public synchronized ArrayList<Followings> getFollowings(String uid) throws SQLiteException

    {

        ArrayList<Followings> followingsArrayList = new ArrayList<>();

        Cursor cursor = null;

        try

        {

            // String.valueOf turns a null uid into the literal "null", so the query matches no
            // real uid instead of failing on a null bind argument.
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
     * Inserts every bookmark as a new row tagged with process; there is no existence check, so
     * saving the same list twice stores duplicates unless the table's schema rejects them. A null
     * list throws on size() and is swallowed.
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
     * Removes both the article timing and article list rows for a magazine; the two tables name
     * the magazine column differently (magazineid vs magid).
     */
    public synchronized void deleteIssueArticles(String magazineId)
    {
        db.delete("issue_article_time_table", "magazineid=?", new String[]{magazineId});
        db.delete("issue_article_list_table", "magid=?", new String[]{magazineId});
    }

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
     * Upserts top-level categories per item type, then their subcategories. Top-level rows get
     * main_cat_id 0, which is what distinguishes them from subcategories that store their parent's
     * id.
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
                        // Top-level categories are matched on category_id and item_type together,
                        // so the same id may exist once per item type.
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
                        // getSubcategory() must not return null; a null here throws and the outer
                        // catch abandons all remaining categories.
                        if(categoryList.get(i).getSubcategory().size()>0)
                        {
                            for(int j=0;j<categoryList.get(i).getSubcategory().size();j++)
                            {
                                // Subcategories are matched on category_id alone, so an existing
                                // row with that id is updated whatever its item_type, including a
                                // top-level row from another item type.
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
     * Issues are removed for one itemId only, but issue versions and formats are removed for the
     * whole magazine.
     */
    public synchronized void deleteIssues(String magazineId, String itemId) {

        db.delete("issues_table", "magazineId=? AND itemId=?", new String[]{magazineId,itemId});
        db.delete("issueversion_table", "magazineId=?", new String[]{magazineId});
        db.delete("formats_table", "magazineId=?", new String[]{magazineId});
    }

    /**
     * Returns forex rows for a country code. Null falls back to "USD"; an empty string returns
     * every row instead of filtering.
     */
    public synchronized ArrayList<Forex> getForexRates(String code) throws SQLiteException {

        ArrayList<Forex> forexList=new ArrayList<>();
        Cursor cursor = null;

        try
        {
            // Reassigning the parameter only affects this call; the caller's value is unchanged.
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
     * Queues a favorite change for later processing; lastRead is accepted but not stored. Every
     * call inserts a new row, so repeated calls queue repeated updates.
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


    public synchronized void clearLibraryUsers2() {
        db.delete("library_user_table", null, null);
    }

    /**
     * magId is not used; the query returns every gold-lite magazine that has metadata.
     */
    public synchronized ArrayList<Magazines> getGoldLiteMagazines(String magId) {
                ArrayList<Magazines> magazinesArrayList = new ArrayList<>();

        // GROUP BY on magazineid collapses multiple metadata rows into one result per magazine, so
        // the list has no duplicate ids.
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
            // Closing here and again in finally is harmless because Cursor.close() on an already
            // closed cursor has no effect.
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
     * Upserts favorites by mid, setting lud on each one to the same value. Favorites absent from
     * the list are not removed. A null list throws on size() and is swallowed.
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
     * Deletes one notification per id; a null list throws NullPointerException, since nothing here
     * catches it.
     */
    public void deleteNotifications(ArrayList<String> unqidList) {
        for(String string: unqidList){
            db.delete("evrorex_notification_table", "unqid=?", new String[]{string});
        }
    }

    /**
     * Returns at most 8 magazines matching the gold flag and age rating, ordered by mag_tpc as a
     * number. The CAST makes "10" rank above "9", which a text sort would not.
     */
    public synchronized ArrayList<Magazines> getMagazinesByGold(String magzerGold, String ageRate) throws SQLiteException
    {
        ArrayList<Magazines> magazinesList = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            String max_store = "8";

            // The limit is concatenated rather than bound because SQLite only allows bind
            // parameters for values, and max_store is a fixed constant, not input.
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
     * Upserts a following keyed by name only, so the same name saved under another uid moves that
     * row to the new uid instead of adding one. tableName is not used; the table is always
     * news_following.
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

    public synchronized void deleteMagazineMetadata(String magazineId) {
        db.delete("magazine_metadata_table", "magazineid=?", new String[]{magazineId});
    }
}
