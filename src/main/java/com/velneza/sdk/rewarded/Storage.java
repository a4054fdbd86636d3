/*
 * Persists rewarded ad records in a SQLite table, where each row is identified by its rguid and
 * offer id pair. addPendingAd inserts a row that is due for its next update 30 seconds later.
 * updateAdState changes a row's state and can push its due time back and record reward tokens, and
 * removeAd or removeAds delete rows. Every reader goes through getAdsWithQuery, which turns rows
 * into AdItem objects ordered by due time. getExpiredPendingAds picks out the pending rows that
 * are already due. Schema version 2 adds the token name column to databases created at version 1.
 */
package com.velneza.sdk.rewarded;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AgLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Ad storage implementation
 */
public class Storage extends SQLiteOpenHelper {
    // Database
    private static final Integer DB_VERSION = 2;
    private static final String DB_NAME = "rewarded_ads.db";

    private static final String DB_TABLE_NAME = "rewarded_ads";

    private static final String DB_COLUMN_STATE = "state";
    private static final String DB_COLUMN_RGUID = "rguid";
    private static final String DB_COLUMN_OFFER_ID = "offer_id";
    /**
     * Epoch milliseconds at which the row is next due; getExpiredPendingAds compares it with the
     * current time.
     */
    private static final String DB_COLUMN_UPDATE_TIME = "next_update_time";
    private static final String DB_COLUMN_REWARD_TOKENS = "reward_tokens";
    private static final String DB_COLUMN_REWARD_TOKENS_NAME = "rewardTokensName";

    /**
     * Run only by onUpgrade for version 1 databases; new databases get the same column from
     * DB_QUERY_CREATE_TABLE.
     */
    private final static String DATABASE_ALTER_TABLE_1 = "ALTER TABLE "
            + DB_TABLE_NAME + " ADD COLUMN " + DB_COLUMN_REWARD_TOKENS_NAME
            + " VARCHAR(255);";

    /**
     * With ON CONFLICT REPLACE, inserting a row whose rguid and offer id already exist deletes the
     * old row first. Adding the same ad again therefore resets its state and due time and drops
     * its stored tokens and token name.
     */
    private static final String DB_QUERY_CREATE_TABLE = "CREATE TABLE "
            + DB_TABLE_NAME + " ("
            + DB_COLUMN_STATE + " INTEGER(8), "
            + DB_COLUMN_RGUID + " VARCHAR(255), "
            + DB_COLUMN_OFFER_ID + " VARCHAR(255), "
            + DB_COLUMN_UPDATE_TIME + " INTEGER, "
            + DB_COLUMN_REWARD_TOKENS + " INTEGER, "
            + DB_COLUMN_REWARD_TOKENS_NAME + " VARCHAR(255), "
            + "UNIQUE(" + DB_COLUMN_RGUID + ", " + DB_COLUMN_OFFER_ID
            + ") ON CONFLICT REPLACE );";

    /**
     * In seconds; it is multiplied by 1000 before being added to a millisecond time.
     */
    private static final Integer DEFAULT_POLLING_TIME = 30; // 30 sec

    /**
     * The application context is passed, so the helper does not keep a shorter-lived context, such
     * as an Activity, reachable.
     */
    Storage(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Stores the ad with its current state and a due time 30 seconds ahead, leaving reward tokens
     * and token name unset. Returns false when the insert fails.
     */
    Boolean addPendingAd(AdItem adItem) {
        SQLiteDatabase dbWriter = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_COLUMN_STATE, adItem.getState().getValue());
        values.put(DB_COLUMN_RGUID, adItem.getRguid());
        values.put(DB_COLUMN_OFFER_ID, adItem.getOfferId());
        // Example: with the current time at 1,000,000 ms, the stored due time is 1,030,000.
        Long updateTime = new Date().getTime() + DEFAULT_POLLING_TIME * 1000;
        values.put(DB_COLUMN_UPDATE_TIME, updateTime);
        // insert to DB
        long id = dbWriter.insert(DB_TABLE_NAME, null, values);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
        if (id < 0) {
            AgLog.e("Could not save ad");
            return false;
        }
        return true;
    }

    Collection<AdItem> getAds() {
        String query = "SELECT * FROM " + DB_TABLE_NAME
                + " ORDER BY " + DB_COLUMN_UPDATE_TIME;
        return getAdsWithQuery(query, null);
    }

    /**
     * Binds args to the query's ? markers in order and builds one AdItem per row; an empty result
     * gives an empty collection. The token count and name are read in their own try blocks, so a
     * failure there logs a warning and the item gets 0 or null instead.
     */
    Collection<AdItem> getAdsWithQuery(String query, String[] args) {
        SQLiteDatabase dbReader = getReadableDatabase();
        Cursor cursor = dbReader.rawQuery(query, args);
        Collection<AdItem> rewardItems = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String name = null;
                int rewardTokens = 0;
                try {
                    rewardTokens = cursor.getInt(cursor.getColumnIndex(DB_COLUMN_REWARD_TOKENS));
                } catch (Exception ex) {
                    AgLog.w("Failed to get tokens from db: " + ex.toString());
                }
                try {
                    name = cursor.getString(cursor.getColumnIndex(DB_COLUMN_REWARD_TOKENS_NAME));
                } catch (Exception ex) {
                    AgLog.w("Failed to get token name from db: " + ex.toString());
                }
                // The stored state value is used as an index into State.values(), so this relies
                // on each state's getValue() matching its ordinal position.
                AdItem item = new AdItem(
                        AdItem.State.values()[cursor.getInt(cursor.getColumnIndex(DB_COLUMN_STATE))],
                        cursor.getString(cursor.getColumnIndex(DB_COLUMN_RGUID)),
                        cursor.getString(cursor.getColumnIndex(DB_COLUMN_OFFER_ID)),
                        cursor.getLong(cursor.getColumnIndex(DB_COLUMN_UPDATE_TIME)),
                        rewardTokens,
                        name
                );
                rewardItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rewardItems;
    }

    /**
     * Same as getAds but limited to one state, whose value is bound as a string argument.
     */
    Collection<AdItem> getAdsWithState(AdItem.State state) {
        String query = "SELECT * FROM " + DB_TABLE_NAME
                + " WHERE "
                + DB_COLUMN_STATE + " = ? "
                + " ORDER BY " + DB_COLUMN_UPDATE_TIME;
        String[] args = new String[1];
        args[0] = Integer.toString(state.getValue());
        return getAdsWithQuery(query, args);
    }

    /**
     * Selects pending rows that are due now or have no due time. Example: a row due at 1,030,000
     * is included once the current time reaches 1,030,000.
     */
    Collection<AdItem> getExpiredPendingAds() {
        String query = "SELECT * FROM " + DB_TABLE_NAME
                + " WHERE "
                + DB_COLUMN_STATE + " = ? "
                + " AND ("
                + DB_COLUMN_UPDATE_TIME + " <= ? OR "
                + DB_COLUMN_UPDATE_TIME + " IS NULL)"
                + " ORDER BY " + DB_COLUMN_UPDATE_TIME;
        String[] args = new String[2];
        args[0] = Integer.toString(AdItem.State.Pending.getValue());
        args[1] = Long.toString(new Date().getTime());
        return getAdsWithQuery(query, args);

    }

    /**
     * Runs only when the database file does not exist yet and builds the full current schema, so
     * onUpgrade is not applied to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_QUERY_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only version 1 tables lack the token name column.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL(DATABASE_ALTER_TABLE_1);
        }
    }

    /**
     * Deletes by the rguid and offer id pair and returns the number of rows removed, 0 when none
     * match. The unique constraint keeps that number at most 1.
     */
    int removeAd(AdItem adItem) {
        SQLiteDatabase dbWriter = getWritableDatabase();
        String where = "rguid = ? AND offer_id = ?";
        String[] args = {adItem.getRguid(), adItem.getOfferId()};
        return dbWriter.delete(DB_TABLE_NAME, where, args);
    }

    /**
     * Returns the sum of rows deleted, or 0 for an empty collection.
     */
    int removeAds(Collection<AdItem> adItems) {
        int rowsDeleted = 0;
        for (AdItem adItem : adItems) {
            rowsDeleted += removeAd(adItem);
        }
        return rowsDeleted;
    }

    /**
     * Always sets the new state. The due time moves only for a positive interval in seconds, and a
     * null token count or name leaves that column as it is. Returns false when no row has the
     * given pair.
     */
    Boolean updateAdState(String rguid, String offerId, AdItem.State newState, @Nullable Integer interval, @Nullable Integer rewardTokens, @Nullable String tokensName) {
        SQLiteDatabase dbWriter = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_COLUMN_STATE, newState.getValue());
        if (interval != null && interval.intValue() > 0) {
            // Example: an interval of 60 at 1,000,000 ms gives 1,060,000.
            Long updateTime = new Date().getTime() + interval * 1000;
            values.put(DB_COLUMN_UPDATE_TIME, updateTime);
        }
        if (rewardTokens != null) {
            values.put(DB_COLUMN_REWARD_TOKENS, rewardTokens);
        }
        if (tokensName != null) {
            values.put(DB_COLUMN_REWARD_TOKENS_NAME, tokensName);
        }

        String whereClause = DB_COLUMN_RGUID + " = ? AND " + DB_COLUMN_OFFER_ID + " = ?";
        String[] args = new String[2];
        args[0] = rguid;
        args[1] = offerId;

        int updateResult = dbWriter.update(DB_TABLE_NAME, values, whereClause, args);
        // update returns the number of rows changed, so 0 means the pair was not found.
        if (updateResult <= 0) {
            AgLog.e("Failed to update rewarded ad");
            return false;
        } else {
            return true;
        }
    }
}
