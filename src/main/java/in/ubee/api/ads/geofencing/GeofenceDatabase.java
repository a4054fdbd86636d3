/*
 * Stores geofences in a SQLite database with two tables: one row of geofence fields per geofence,
 * and one row per monitored retail id, linked only by the geofence id string. Writes go through
 * insertGeofences, which fills both tables in one transaction, and clearAll, which empties both.
 * Reads rebuild each SimpleGeofence from its row plus a second query for its retail ids. Each
 * operation opens the database through getDatabase and closes it after the work, and catches any
 * Throwable and passes it to handleError, so callers get null or nothing on failure.
 */
package in.ubee.api.ads.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import in.ubee.private_.DatabaseHelper;
import in.ubee.private_.Preconditions;

import java.util.ArrayList;
import java.util.List;

class GeofenceDatabase extends DatabaseHelper {

    private static final String tagMonitoredRetails = "monitored_retails";
    private static final String tagGeofences = "geofences";
    private static final String tagType = "type";
    private static final String tagCategory = "category";
    private static final String tagGeofenceId = "geofence_id";
    private static final String tagLatitude = "latitude";
    private static final String tagLongitude = "longitude";
    private static final String tagRadius = "radius";
    private static final String tagExpirationDate = "expiration_date";
    private static final String tagInPollRate = "in_poll_rate";
    private static final String tagOutPollRate = "out_poll_rate";
    private static final String tagTransitionTypes = "transition_types";
    private static final String tagTrackTransition = "track_transition";
    private static final String tagRetailId = "retail_id";

    GeofenceDatabase(Context context, Thread.UncaughtExceptionHandler nextHandler) {
        // The database is at version 2; raising this number makes onUpgrade drop both tables, so
        // every stored geofence is discarded.
        super(context, "inlocomedia_bxxuif", null, 2, nextHandler);
    }

    /**
     * Builds the geofences row only; retail ids are left out because insertGeofences writes them
     * to monitored_retails separately. The boolean trackTransition is stored as 1 or 0, and the
     * readers turn any nonzero value back into true.
     */
    private static ContentValues toContentValues(SimpleGeofence geofence) {
        final ContentValues cv = new ContentValues();
        cv.put(tagType, geofence.type);
        cv.put(tagCategory, geofence.category);
        cv.put(tagGeofenceId, geofence.id);
        cv.put(tagLatitude, geofence.latitude);
        cv.put(tagLongitude, geofence.longitude);
        cv.put(tagRadius, geofence.radius);
        cv.put(tagExpirationDate, geofence.expirationDate);
        cv.put(tagInPollRate, geofence.inPollRate);
        cv.put(tagOutPollRate, geofence.outPollRate);
        cv.put(tagTransitionTypes, geofence.transitionTypes);
        cv.put(tagTrackTransition, geofence.trackTransition ? 1 : 0);
        return cv;
    }

    /**
     * Reads every row into a list, starting again from the first row, so an empty cursor gives an
     * empty list. Column indexes are looked up once before the loop, and each row runs its own
     * monitored_retails query through readRetailIds, so N geofences cost N+1 queries. The caller
     * still owns and closes the cursor.
     */
    private static ArrayList<SimpleGeofence> readGeofences(final SQLiteDatabase db,
                                                           Cursor cursor)
    {
        ArrayList<SimpleGeofence> geofences = new ArrayList<>();
        if (!cursor.moveToFirst()) {
            return geofences;
        }

        final int typeIndex = cursor.getColumnIndex(tagType);
        final int categoryIndex = cursor.getColumnIndex(tagCategory);
        final int idIndex = cursor.getColumnIndex(tagGeofenceId);
        final int latitudeIndex = cursor.getColumnIndex(tagLatitude);
        final int longitudeIndex = cursor.getColumnIndex(tagLongitude);
        final int radiusIndex = cursor.getColumnIndex(tagRadius);
        final int expirationDateIndex = cursor.getColumnIndex(tagExpirationDate);
        final int inPollRateIndex = cursor.getColumnIndex(tagInPollRate);
        final int outPollRateIndex = cursor.getColumnIndex(tagOutPollRate);
        final int transitionTypesIndex = cursor.getColumnIndex(tagTransitionTypes);
        final int trackTransitionIndex = cursor.getColumnIndex(tagTrackTransition);

        do {
            geofences.add(new SimpleGeofence(
                    cursor.getInt(typeIndex),
                    cursor.getString(categoryIndex),
                    cursor.getString(idIndex),
                    cursor.getDouble(latitudeIndex),
                    cursor.getDouble(longitudeIndex),
                    cursor.getDouble(radiusIndex),
                    cursor.getLong(expirationDateIndex),
                    cursor.getLong(inPollRateIndex),
                    cursor.getLong(outPollRateIndex),
                    cursor.getInt(transitionTypesIndex),
                    cursor.getInt(trackTransitionIndex) != 0,
                    readRetailIds(db, cursor.getString(idIndex))
            ));
        } while (cursor.moveToNext());

        return geofences;
    }

    /**
     * @return The retail ids monitored by the geofence with the given id.
     */
    private static List<String> readRetailIds(SQLiteDatabase db, String geofenceId) {
        // Matches on geofence_id alone, so if the same id was inserted twice, the retail ids from
        // both inserts come back together.
        Cursor cursor = db.query(tagMonitoredRetails, null, tagGeofenceId + "=?",
                new String[] {geofenceId}, null, null, null);
        List<String> ids = new ArrayList<>();
        final int index = cursor.getColumnIndex("_id");
        final int retailIdIndex = cursor.getColumnIndex(tagRetailId);
        // A new cursor starts before the first row, so moveToNext visits every match; rows whose
        // _id or retail_id is null are skipped.
        while (cursor.moveToNext()) {
            if (!cursor.isNull(index) && !cursor.isNull(retailIdIndex)) {
                ids.add(cursor.getString(retailIdIndex));
            }
        }
        cursor.close();
        return ids;
    }

    /**
     * Reads only the row the cursor points at; the caller must already have moved it onto a valid
     * row and still closes it.
     */
    private static SimpleGeofence readGeofence(SQLiteDatabase db, Cursor cursor) {
        final int typeIndex = cursor.getColumnIndex(tagType);
        final int categoryIndex = cursor.getColumnIndex(tagCategory);
        final int idIndex = cursor.getColumnIndex(tagGeofenceId);
        final int latitudeIndex = cursor.getColumnIndex(tagLatitude);
        final int longitudeIndex = cursor.getColumnIndex(tagLongitude);
        final int radiusIndex = cursor.getColumnIndex(tagRadius);
        final int expirationDateIndex = cursor.getColumnIndex(tagExpirationDate);
        final int inPollRateIndex = cursor.getColumnIndex(tagInPollRate);
        final int outPollRateIndex = cursor.getColumnIndex(tagOutPollRate);
        final int transitionTypesIndex = cursor.getColumnIndex(tagTransitionTypes);
        final int trackTransitionIndex = cursor.getColumnIndex(tagTrackTransition);

        return new SimpleGeofence(
                cursor.getInt(typeIndex),
                cursor.getString(categoryIndex),
                cursor.getString(idIndex),
                cursor.getDouble(latitudeIndex),
                cursor.getDouble(longitudeIndex),
                cursor.getDouble(radiusIndex),
                cursor.getLong(expirationDateIndex),
                cursor.getLong(inPollRateIndex),
                cursor.getLong(outPollRateIndex),
                cursor.getInt(transitionTypesIndex),
                cursor.getInt(trackTransitionIndex) != 0,
                readRetailIds(db, cursor.getString(idIndex))
        );
    }

    /**
     * A null database goes to Preconditions.checkNotNull with a label; if that throws, the calling
     * method's catch block passes the throwable to handleError.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = openDatabase();
        Preconditions.checkNotNull(db, "Geofence Database");
        return db;
    }

    /**
     * Returns the first row the query gives for this id, or null when nothing matches or any step
     * fails. Because geofence_id has no uniqueness constraint, any further rows with the same id
     * are ignored.
     */
    @Nullable
    SimpleGeofence findGeofence(String id) {
        try {
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(tagGeofences, null, tagGeofenceId + "=?",
                    new String[] {id}, null, null, null);
            SimpleGeofence geofence = null;
            if (cursor.moveToFirst()) {
                geofence = readGeofence(db, cursor);
            }
            cursor.close();
            closeDatabase();
            return geofence;
        } catch (Throwable e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Empties both tables together so no retail id is left behind without its geofence; the table
     * definitions stay in place.
     */
    void clearAll() {
        try {
            SQLiteDatabase db = getDatabase();
            db.delete(tagGeofences, null, null);
            db.delete(tagMonitoredRetails, null, null);
            closeDatabase();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    void insertGeofences(List<SimpleGeofence> geofences) {
        try {
            // An empty list returns without opening the database.
            if (geofences.size() > 0) {

                SQLiteDatabase db = getDatabase();
                // Both tables are written in one transaction so the batch is committed together;
                // setTransactionSuccessful must run before endTransaction, or the inserts are
                // rolled back.
                db.beginTransaction();
                // Insert every geofence to the database.
                for (SimpleGeofence geofence : geofences) {
                    db.insert(tagGeofences, null, toContentValues(geofence));
                }

                // Insert the retailIds for every geofence.
                for (SimpleGeofence geofence : geofences) {
                    // Each retail id gets its own row keyed by the geofence's id string, which is
                    // how readRetailIds finds it again.
                    for (String retailId : geofence.monitoredRetailIds) {
                        ContentValues cv = new ContentValues();
                        cv.put(tagGeofenceId, geofence.id);
                        cv.put(tagRetailId, retailId);
                        db.insert(tagMonitoredRetails, null, cv);
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
                closeDatabase();
            }
        } catch (Throwable e) {
            handleError(e);
        }
    }

    /**
     * @return A list of all simple geofence currently in the DB of type MICRO.
     */
    @Nullable
    List<SimpleGeofence> getCategoryGeofences() {
        try {
            SQLiteDatabase db = getDatabase();
            // Selects rows whose type is 1, the micro value written by GeofenceConfig.parse.
            Cursor cursor = db.query(tagGeofences, null, tagType + "=?",
                    new String[] {String.valueOf(1)},
                    null, null, null);
            // Stays null when no row matches, so callers get null rather than an empty list both
            // for no micro geofences and for a failure.
            ArrayList<SimpleGeofence> geofences = null;
            if (cursor.moveToFirst()) {
                geofences = readGeofences(db, cursor);
            }
            cursor.close();
            closeDatabase();
            return geofences;
        } catch (Throwable e) {
            handleError(e);
            return null;
        }
    }

    /**
     * The _id column is an autoincrement key separate from geofence_id, which is the column the
     * queries match on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The geofences table contains the fields of every geofence. The monitored_retails
            // table holds the retail ids monitored by a given geofence.
            db.execSQL("CREATE TABLE geofences" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, type INTEGER, " +
                    "geofence_id TEXT, latitude REAL, longitude REAL, radius REAL, " +
                    "expiration_date INTEGER, in_poll_rate INTEGER, out_poll_rate INTEGER, " +
                    "transition_types INTEGER, track_transition INTEGER);");
            db.execSQL("CREATE TABLE monitored_retails" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_id TEXT, retail_id TEXT);");
        } catch (Throwable throwable) {
            handleError(throwable);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores the version numbers: any upgrade drops both tables and recreates them through
        // onCreate.
        try {
            // Delete every table and recreate the schema.
            db.execSQL("DROP TABLE IF EXISTS " + tagGeofences);
            db.execSQL("DROP TABLE IF EXISTS " + tagMonitoredRetails);
            onCreate(db);
        } catch (Throwable throwable) {
            handleError(throwable);
        }
    }
}
