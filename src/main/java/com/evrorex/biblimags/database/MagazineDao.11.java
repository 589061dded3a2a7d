package com.evrorex.biblimags.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import java.util.ArrayList;

// Magazine data access: looking up a magazine's name, applying gold status to a list of magazines,
// a holder for purchase lists, and the SQLite helper that opens and upgrades the library database.
public class MagazineDao
{

	private static DatabaseHelper dbHelper;
	private SQLiteDatabase db;



	/**
	 * Returns an empty string when no row matches or the query fails; with several matching rows
	 * the last row's name wins.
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
	 * Sets each magazine's gold flag from the first matching row of magazine_table, or "0" when
	 * the column is null; the list is changed in place and also returned.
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
	
	public class PurchaseLists {
		/**
		 * Both lists start empty, never null.
		 */
		public ArrayList<Purchases> purchases;
		public ArrayList<Purchases> purchases2;
		public PurchaseLists(){
			this.purchases = new ArrayList<Purchases>();
			this.purchases2 = new ArrayList<Purchases>();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			// The version number passed here decides when onUpgrade runs; raising it needs a
			// matching case in onUpgrade.
			super(context, "magzterlibrary.db", null, 2);
		}

		/**
		 * Builds the helper on first call and reuses it afterwards; it is not synchronized, so two
		 * threads calling at once can each build one.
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
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// The switch is on the target version, not the old one, so only the step for the
			// version being reached runs; going from 1 to 2 adds only the version 2 columns.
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
