package in.ubee.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLite database of the SDK: opened and closed around each use, with its errors handed to
 * the given handler.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private final Thread.UncaughtExceptionHandler errorHandler;

    protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version, Thread.UncaughtExceptionHandler errorHandler) {
        // The helper outlives its caller, so it keeps the application context.
        super(context.getApplicationContext(), name, factory, version);
        this.errorHandler = errorHandler;
    }

    protected SQLiteDatabase openDatabase() {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }

    protected void closeDatabase() {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }

    protected void handleError(Throwable throwable) {
        throw new UnsupportedOperationException("[ubee-geofence-notify]");
    }
}
