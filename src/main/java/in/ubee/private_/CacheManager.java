/*
 * Process-wide holder of the HTTP response cache settings: the cache directory under the app's
 * cache dir and a size limit that other code reads.
 */
package in.ubee.private_;

import android.content.Context;

import java.io.File;

/**
 * The SDK's disk cache of HTTP responses: its folder and its size limit.
 */
public final class CacheManager {

    private static CacheManager instance;

    private final File directory;
    /**
     * 10 MB by default: 10 × 1024 × 1024 = 10,485,760 bytes. It is volatile so a new limit is seen
     * on all threads.
     */
    private volatile long cacheSize = 10L * 1024 * 1024;

    private CacheManager(Context context) {
        directory = new File(context.getCacheDir(), "ubee_http");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The first caller's context fixes the directory. The application context is preferred
            // so the singleton holds no activity.
            instance = new CacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * @param bytes the most the cache may hold on disk
     */
    public void setCacheSize(long bytes) {
        cacheSize = bytes;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public File getDirectory() {
        return directory;
    }
}
