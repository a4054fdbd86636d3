/*
 * Downloads an ad picture and saves it to the device's gallery. newInstance puts the URL in the
 * arguments; onCreate starts the load at once, and the callback either saves the bitmap through
 * save and closes, or reports that it could not be saved. save writes a timestamped PNG into the
 * public Pictures folder and asks the media scanner to index it.
 */
package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import in.ubee.resources.exception.UbeeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of an ad on the device: downloads it, writes it as PNG to the public Pictures
 * folder, has the media scanner add it to the gallery, says so and closes.
 */
public class StorePictureFragment extends BaseFragment {

    private static final String TAG = LogTags.forClass(StorePictureFragment.class);

    public static StorePictureFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        StorePictureFragment fragment = new StorePictureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getArguments().getString("url");
        // The application context outlives the activity, so the toasts and the scan still have a
        // context when the load ends after the screen is gone.
        final Context context = getActivity().getApplicationContext();
        ImageLoader.load(context, url, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap picture) {
                try {
                    // The file name comes from the URL's last path segment, so ".../banner.jpg" is
                    // saved as "banner_<millis>.png".
                    File file = save(context, picture, Uri.parse(url).getLastPathSegment());
                    Toast.makeText(context, "Picture saved", Toast.LENGTH_SHORT).show();
                    Logger.info("Ad picture saved to " + file);
                    finish();
                } catch (Throwable t) {
                    Toast.makeText(context, "The picture could not be saved", Toast.LENGTH_SHORT).show();
                    // Any failure while saving, including in compress, shows the message and goes
                    // to handleException instead of finish.
                    handleException(TAG, t);
                }
            }

            @Override
            public void onFailure(UbeeException e) {
                Logger.warning("Ad picture " + url + " could not be loaded: " + UbeeException.getFormattedMessage(e));
                Toast.makeText(context, "The picture could not be saved", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private static File save(Context context, Bitmap picture, String name) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder is created when missing; if mkdirs fails, save throws before writing
        // anything.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // Only the last extension is removed: "banner.v2.jpg" gives "banner.v2"; a URL with no
        // path segment gives "ad".
        String base = name == null ? "ad" : name.replaceAll("\\.[^.]*$", "");
        // The millisecond suffix keeps repeated saves of the same picture from overwriting each
        // other.
        File file = new File(folder, base + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument has no effect; the finally closes the
            // stream even if compress throws.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // With a null callback, save returns before the scan ends, so the picture may appear in
        // the gallery a little later.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return file;
    }
}
