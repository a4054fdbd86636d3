package in.ubee.private_;

import android.content.Context;

import in.ubee.api.Ubee2;
import in.ubee.resources.exception.UbeeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the SDK's own errors: writes them to the log and keeps those marked for upload until
 * the error upload sends them.
 */
public final class ErrorReporter {

    private static final int MAX_PENDING = 50;
    private static final List<String> pending = new ArrayList<String>();
    private static Context appContext;

    private ErrorReporter() {
    }

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void report(String tag, Throwable t) {
        report(tag, t, null, true);
    }

    public static void report(String tag, Throwable t, Ubee2.Feature feature) {
        report(tag, t, feature, true);
    }

    /**
     * @param upload whether the report is kept for the error upload, not only logged
     */
    public static void report(String tag, Throwable t, Ubee2.Feature feature, boolean upload) {
        String message = tag + (feature != null ? " [" + feature + "]: " : ": ")
                + UbeeException.getFormattedMessage(t);
        Logger2.error(message, t);
        if (upload) {
            synchronized (pending) {
                if (pending.size() >= MAX_PENDING) {
                    pending.remove(0);
                }
                pending.add(message);
            }
        }
    }

    public static void reportForFeature(String tag, Throwable t, Ubee2.Feature feature, boolean upload) {
        report(tag, t, feature, upload);
    }

    /**
     * Sends the kept reports (the ERROR_UPLOAD feature).
     */
    public static void startUpload(Context context, ResultCallback2<Void> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}
