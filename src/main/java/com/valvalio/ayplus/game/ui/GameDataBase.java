/*
 * SQLite cache behind the game screens, reached through static methods that each take the
 * DatabaseHelper from getHelper. Leaderboard and achievement lists are written row by row inside
 * one transaction and read back ordered by _id, so the saved order is the display order. Icons are
 * stored as PNG blobs keyed by URL and overwritten when saved again. The list save methods only
 * insert, so rows from an earlier save stay until deleteLeaderboards or clearAchievements removes
 * them.
 */
package com.valvalio.ayplus.game.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvalio.ayplus.game.achievement.Achievement;
import com.valvalio.ayplus.game.achievement.AchievementCollection;
import com.valvalio.ayplus.game.leaderboard.LeaderboardCollection;
import com.valvalio.ayplus.game.leaderboard.LeaderboardEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Local cache of the game screens: leaderboard lists per cache key ("AllLB" or one id) with the
 * locale they were loaded in, the achievements of one user key with their locale, and leaderboard
 * and medal icons by URL as PNG. The icon loader threads use it too; the SQLite connection of
 * each helper serialises their calls.
 */
final class GameDataBase {
    private static final String DB_NAME = "aygame.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files; onCreate runs
     * only when the file is first made.
     */
    private static final int DB_VERSION = 1;

    /**
     * One helper per instance; SQLiteOpenHelper opens the file on the first getReadableDatabase or
     * getWritableDatabase call and then reuses that connection.
     */
    private final DatabaseHelper helper;

    /**
     * The helper keeps the application context, so a retained screen's database does not hold on to
     * the activity it was first built with.
     */
    GameDataBase(final Context context) {
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    final DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Static nested class, so it holds no reference to the outer GameDataBase.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * "IF NOT EXISTS", because two helpers may open a new file at the same time.
         */
        @Override
        public final void onCreate(final SQLiteDatabase db) {
            // lb_key groups the rows of one saved list, and _id keeps insertion order; nothing
            // makes id unique, so the same leaderboard can appear under several keys.
            db.execSQL("CREATE TABLE IF NOT EXISTS leaderboard (_id INTEGER PRIMARY KEY AUTOINCREMENT, lb_key TEXT, locale TEXT, "
                    + "id TEXT, name TEXT, icon_url TEXT, format_type INTEGER, modified_time INTEGER)");
            // user_key and locale repeat on every row; loadUserInfo reads them from the first row
            // only.
            db.execSQL("CREATE TABLE IF NOT EXISTS achievement (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_key TEXT, locale TEXT, "
                    + "id TEXT, name TEXT, description TEXT, type INTEGER, status INTEGER, full_count INTEGER, "
                    + "current_count INTEGER, request_count INTEGER, display_icon_url TEXT, unlock_icon_url TEXT, "
                    + "modified_time INTEGER)");
            // url as the primary key lets saveIcon's replace overwrite an older image for the same
            // URL.
            db.execSQL("CREATE TABLE IF NOT EXISTS leaderboard_icon (url TEXT PRIMARY KEY, image BLOB)");
            db.execSQL("CREATE TABLE IF NOT EXISTS medal_icon (url TEXT PRIMARY KEY, image BLOB)");
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }

    /**
     * Returns null when no row matches url; otherwise it returns the decoded bitmap, which
     * BitmapFactory also returns as null when the bytes cannot be decoded. The cursor is closed in
     * finally on both paths.
     */
    private static Bitmap getIcon(final DatabaseHelper h, final String table, final String url) {
        final Cursor c = h.getReadableDatabase().query(table, new String[] {"image"}, "url=?", new String[] {url}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            final byte[] data = c.getBlob(0);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            c.close();
        }
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; the whole image is written as a blob,
     * and replace inserts a new row or overwrites the one for url.
     */
    private static void saveIcon(final DatabaseHelper h, final String table, final Bitmap bitmap, final String url) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("image", out.toByteArray());
        h.getWritableDatabase().replace(table, null, values);
    }

    /**
     * These thin wrappers only pick the table, so leaderboard icons and medal icons never share
     * rows, even for the same URL.
     */
    static Bitmap getLeaderboardIcon(final DatabaseHelper h, final String url) {
        return getIcon(h, "leaderboard_icon", url);
    }

    static void saveLeaderboardIcon(final DatabaseHelper h, final Bitmap bitmap, final String url) {
        saveIcon(h, "leaderboard_icon", bitmap, url);
    }

    static Bitmap getMedalIcon(final DatabaseHelper h, final String url) {
        return getIcon(h, "medal_icon", url);
    }

    static void saveMedalIcon(final DatabaseHelper h, final Bitmap bitmap, final String url) {
        saveIcon(h, "medal_icon", bitmap, url);
    }

    /**
     * The list saved under key, in its saved order, or null when none is saved.
     */
    static LeaderboardCollection getCollection(final DatabaseHelper h, final String key) {
        // Ordering by _id returns rows in insertion order, which saveLeaderboards made the list
        // order.
        final Cursor c = h.getReadableDatabase().query("leaderboard", new String[] {"id", "name", "icon_url", "format_type", "modified_time"},
                "lb_key=?", new String[] {key}, null, null, "_id");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            final ArrayList<LeaderboardEntry> list = new ArrayList<LeaderboardEntry>();
            // do-while, because moveToFirst has already placed the cursor on the first row.
            do {
                list.add(new LeaderboardEntry(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4)));
            } while (c.moveToNext());
            return new LeaderboardCollection(list);
        } finally {
            c.close();
        }
    }

    /**
     * The locale of the most recently saved leaderboard list, or null when none is saved.
     */
    static String getLocale(final DatabaseHelper h) {
        // Reads across all keys: descending _id with limit 1 gives the newest row, so saving
        // "AllLB" in ja_JP after one id in en_US makes this return ja_JP.
        final Cursor c = h.getReadableDatabase().query("leaderboard", new String[] {"locale"}, null, null, null, null, "_id DESC", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Removes every row saved under key and leaves the rows of other keys.
     */
    static void deleteLeaderboards(final DatabaseHelper h, final String key) {
        h.getWritableDatabase().delete("leaderboard", "lb_key=?", new String[] {key});
    }

    /**
     * Inserts one row per entry, with key and locale copied onto each. An exception before
     * setTransactionSuccessful rolls back every insert of this call, and an empty collection
     * inserts nothing.
     */
    static void saveLeaderboards(final DatabaseHelper h, final LeaderboardCollection collection, final String locale, final String key) {
        final SQLiteDatabase db = h.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < collection.getCount(); i++) {
                final LeaderboardEntry entry = collection.get(i);
                final ContentValues values = new ContentValues();
                values.put("lb_key", key);
                values.put("locale", locale);
                values.put("id", entry.getId());
                values.put("name", entry.getName());
                values.put("icon_url", entry.getIconUrl());
                values.put("format_type", entry.getFormatType());
                values.put("modified_time", entry.getTimeStamp());
                db.insert("leaderboard", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The saved achievements in their saved order, or null when none are saved.
     */
    static AchievementCollection loadCollection(final DatabaseHelper h) {
        // No user_key filter: every saved row is returned, whichever user saved it.
        final Cursor c = h.getReadableDatabase().query("achievement", new String[] {"id", "name", "description", "type", "status",
                "full_count", "current_count", "request_count", "display_icon_url", "unlock_icon_url", "modified_time"},
                null, null, null, null, "_id");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            final ArrayList<Achievement> list = new ArrayList<Achievement>();
            do {
                list.add(new Achievement(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5),
                        c.getInt(6), c.getInt(7), c.getString(8), c.getString(9), c.getLong(10)));
            } while (c.moveToNext());
            return new AchievementCollection(list);
        } finally {
            c.close();
        }
    }

    /**
     * {user key, locale} the saved achievements belong to; both null when none are saved.
     */
    static String[] loadUserInfo(final DatabaseHelper h) {
        // Limit 1 in _id order reads the first saved row; a two-element array is always returned,
        // so callers can index it without a null check.
        final Cursor c = h.getReadableDatabase().query("achievement", new String[] {"user_key", "locale"}, null, null, null, null, "_id", "1");
        try {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : new String[] {null, null};
        } finally {
            c.close();
        }
    }

    /**
     * Deletes every achievement row of every user.
     */
    static void clearAchievements(final DatabaseHelper h) {
        h.getWritableDatabase().delete("achievement", null, null);
    }

    /**
     * Same transaction pattern as saveLeaderboards; userKey and locale go onto every row, so
     * loadUserInfo can read them from any one row.
     */
    static void saveAchievements(final DatabaseHelper h, final AchievementCollection collection, final String userKey, final String locale) {
        final SQLiteDatabase db = h.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < collection.getCount(); i++) {
                final Achievement a = collection.get(i);
                final ContentValues values = new ContentValues();
                values.put("user_key", userKey);
                values.put("locale", locale);
                values.put("id", a.getId());
                values.put("name", a.getName());
                values.put("description", a.getDescription());
                values.put("type", a.getType());
                values.put("status", a.getCurrentStatus());
                values.put("full_count", a.getFullCount());
                values.put("current_count", a.getCurrentCount());
                values.put("request_count", a.getRequestCount());
                values.put("display_icon_url", a.getDisplayIconUrl());
                values.put("unlock_icon_url", a.getUnlockIconUrl());
                values.put("modified_time", a.getModifiedTime());
                db.insert("achievement", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
