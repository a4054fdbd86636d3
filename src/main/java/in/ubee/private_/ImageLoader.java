package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Fetches images and web content off the main thread.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(Context context, String url, ResultCallback2<Bitmap> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static void fetchContent(Context context, String url, ResultCallback2<String> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}
