/*
 * Runs one GET per call on the request executor and hands the decoded result to the callback: a
 * Bitmap for load, UTF-8 text for fetchContent. Both use an empty error-handler chain, and the url
 * is checked only when the request is built.
 */
package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.ubee.resources.exception.ErrorHandlerChain;
import in.ubee.resources.exception.UbeeException;

/**
 * Fetches images and web content off the main thread.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(final Context context, final String url, ResultCallback<Bitmap> callback) {
        RequestExecutor.executeAsync(new ResponseRequestTask<Bitmap>(new ErrorHandlerChain()) {
            @Override
            public HttpRequest buildRequest() throws Throwable {
                return new HttpRequest(context, Preconditions.checkNotEmpty(url, "Image url"));
            }

            @Override
            public Bitmap parseResponse(byte[] data) throws Throwable {
                // BitmapFactory returns null rather than throwing when it cannot decode the bytes
                // as an image, so the null check turns that into an error for the callback.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    throw new UbeeException("Invalid image at " + url);
                }
                return bitmap;
            }
        }, callback);
    }

    public static void fetchContent(final Context context, final String url, ResultCallback<String> callback) {
        RequestExecutor.executeAsync(new ResponseRequestTask<String>(new ErrorHandlerChain()) {
            @Override
            public HttpRequest buildRequest() throws Throwable {
                return new HttpRequest(context, Preconditions.checkNotEmpty(url, "Content url"));
            }

            @Override
            public String parseResponse(byte[] data) throws Throwable {
                // The body is read as UTF-8, whatever charset the server declares.
                return new String(data, "UTF-8");
            }
        }, callback);
    }
}
