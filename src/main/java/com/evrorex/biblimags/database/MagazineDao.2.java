package com.evrorex.biblimags.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.Clippings;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.models.SubCategory;
import java.util.ArrayList;
import java.util.Collections;

public class MagazineDao {
    private SQLiteDatabase db;

    public class PurchaseLists {
        public ArrayList<Purchases> purchases = new ArrayList<Purchases>();
        public ArrayList<Purchases> purchases2 = new ArrayList<Purchases>();


    }


    public synchronized ArrayList<Category> getCategories(String magzineType) throws SQLiteException {
        ArrayList<Category> categoryList = new ArrayList<>();
        Cursor c = null, c1 = null;
        try {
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

        Collections.sort(categoryList);
        return categoryList;
    }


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





    public synchronized void clearPurchases() {

        db.delete("purchase_table", null, null);

    }

    //get all the issue id's of the magzine id
    public synchronized ArrayList<String> getIssueIdsByMagId(String magid) {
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

    public synchronized void deleteSavedArticle(String articleId) {
        String whereClause = "art_id=?";
        String[] whereArgs = {articleId};
        db.delete("saved_article_table", whereClause, whereArgs);
    }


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

    public synchronized void clearSavedArticles() {
        db.delete("saved_article_table", null, null);

    }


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
                        if (!list.contains(magModel))
                            list.add(magModel);
                    } while (c.moveToNext());
                }
            } else {
                StringBuffer sb = new StringBuffer();
                ArrayList<String> langArgs = new ArrayList<>();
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



    public  synchronized void clearSubscriptions() {
        db.delete("subscription_table", null, null);

    }


    //get a saved article of the user

    public synchronized GetArticle getSavedArticle(String userid, String artid) {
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




}
