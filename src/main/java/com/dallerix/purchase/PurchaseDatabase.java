package com.dallerix.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records each order once under its order id. An item's quantity is the number of its orders that
 * stand PURCHASED.
 */
public class PurchaseDatabase
{
	static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context)
	{
		mDb = new OpenHelper(context).getWritableDatabase();
	}

	public void close()
	{
		mDb.close();
	}

	// Stores the order (a delivered order replaces its earlier row) and returns the item's quantity.
	int updatePurchase(String orderId, String itemId, Consts.PurchaseState state)
	{
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("itemId", itemId);
		values.put("state", state.ordinal());
		mDb.replace("history", null, values);

		return (int)DatabaseUtils.longForQuery(mDb, "SELECT COUNT(*) FROM history WHERE itemId = ? AND state = ?",
			new String[] { itemId, String.valueOf(Consts.PurchaseState.PURCHASED.ordinal()) });
	}

	// One row per item: _id is the item id, quantity the number of its PURCHASED orders.
	public Cursor queryAllPurchasedItems()
	{
		return mDb.rawQuery("SELECT itemId AS _id, SUM(state = ?) AS quantity FROM history GROUP BY itemId",
			new String[] { String.valueOf(Consts.PurchaseState.PURCHASED.ordinal()) });
	}

	private static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, itemId TEXT, state INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
