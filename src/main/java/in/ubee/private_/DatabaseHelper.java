/*
 * SQLiteOpenHelper base that shares one writable connection among users by counting opens and
 * closes. It routes errors to an optional handler supplied by the subclass.
 */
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

    /** How many users have the database open; it is closed when the last one is done. */
    private int openCount;

    protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version, Thread.UncaughtExceptionHandler errorHandler) {
        // The helper outlives its caller, so it keeps the application context.
        super(context.getApplicationContext(), name, factory, version);
        this.errorHandler = errorHandler;
    }

    protected synchronized SQLiteDatabase openDatabase() {
        final SQLiteDatabase db = getWritableDatabase();
        // The count is raised only after the database opened, so a failed open leaves it
        // unchanged.
        openCount++;
        return db;
    }

    protected synchronized void closeDatabase() {
        // Closes on the last release: two opens and one close keep it open, and the second close
        // shuts it. A close with no open is ignored.
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }

    protected void handleError(Throwable throwable) {
        // With no handler the error is dropped.
        if (errorHandler != null) {
            errorHandler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
