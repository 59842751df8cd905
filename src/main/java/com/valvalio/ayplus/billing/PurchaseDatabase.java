/*
 * Wraps a SQLite file with two tables. history keeps one row per order id with its latest state,
 * and purchased keeps a count per product derived from it. updatePurchase writes an order and then
 * rebuilds that product's count from history, which keeps the tables in step. The database is
 * opened writable in the constructor and stays open until close.
 */
package com.valvalio.ayplus.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvalio.ayplus.billing.BillingConstants.PurchaseState;

/**
 * Local SQLite record of in-app purchases: every order with its state, and for each product the
 * number of its orders in the PURCHASED state (the items the user owns).
 */
final class PurchaseDatabase {

    private static final String DATABASE_NAME = "purchase.db";
    /**
     * Raising this version runs onUpgrade, which drops both tables along with their data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String HISTORY_TABLE = "history";
    private static final String PURCHASED_TABLE = "purchased";

    private final DatabaseHelper helper;
    private final SQLiteDatabase db;

    PurchaseDatabase(Context context) {
        helper = new DatabaseHelper(context);
        // Opened once here. On first use, opening creates the file and runs onCreate.
        db = helper.getWritableDatabase();
    }

    final void close() {
        helper.close();
    }

    /**
     * One row per owned product: "_id" is the product id, "quantity" its purchased count.
     */
    final Cursor queryAllPurchasedItems() {
        // The caller owns the returned Cursor and must close it, and it cannot be used after
        // close().
        return db.query(PURCHASED_TABLE, new String[] { "_id", "quantity" }, null, null, null, null, null);
    }

    /**
     * Stores the order, then recounts the PURCHASED orders of its product.
     * @return the product's purchased count after this order
     */
    final synchronized int updatePurchase(String orderId, String productId, PurchaseState purchaseState,
            long purchaseTime, String developerPayload) {
        // Synchronized so each caller's write and recount run together, and two updates on one
        // product cannot interleave their count writes.
        ContentValues order = new ContentValues();
        order.put("_id", orderId);
        // The enum ordinal is stored, so reordering PurchaseState would change the meaning of
        // saved rows.
        order.put("state", purchaseState.ordinal());
        order.put("productId", productId);
        order.put("purchaseTime", purchaseTime);
        order.put("developerPayload", developerPayload);
        // replace overwrites the row with the same order id, so a repeated notice for one order
        // updates its state rather than adding a row.
        db.replace(HISTORY_TABLE, null, order);

        // Example: orders A and B purchased and C refunded for one product give a count of 2. If B
        // later changes to refunded, the recount gives 1.
        int quantity = (int) DatabaseUtils.queryNumEntries(db, HISTORY_TABLE, "productId = ? AND state = ?",
                new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
        // A zero count removes the product's row, so queryAllPurchasedItems lists only products
        // with at least one purchased order.
        if (quantity == 0) {
            db.delete(PURCHASED_TABLE, "_id = ?", new String[] { productId });
        } else {
            ContentValues item = new ContentValues();
            item.put("_id", productId);
            item.put("quantity", quantity);
            db.replace(PURCHASED_TABLE, null, item);
        }
        return quantity;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, "
                    + "purchaseTime INTEGER, developerPayload TEXT)");
            db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_TABLE);
            onCreate(db);
        }
    }
}
