/*
 * Prepends the MRAID script to every piece of HTML that the ad web view loads. The script is read
 * once from the app's assets and cached for the whole process. loadContent wraps it in a script
 * tag and places it ahead of the ad's markup before handing the result to AdWebView, so the script
 * runs before any of the ad's own code.
 */
package in.ubee.api.ads.mraid;

import android.content.Context;
import android.support.annotation.NonNull;

import in.ubee.api.ads.views.AdWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The web view of an MRAID ad: each page it loads gets the MRAID script (asset ub_mraid.js)
 * first, so the ad finds window.mraid and MraidBridge finds window.mraidbridge.
 */
public class MraidWebView extends AdWebView {

    private static final String MRAID_SCRIPT_ASSET = "ub_mraid.js";

    /**
     * Null until the first load. The synchronized getter fills it once, and every later web view
     * reuses the same text.
     */
    private static String mraidScript;

    public MraidWebView(Context context) {
        super(context);
    }

    @Override
    protected void loadContent(@NonNull String content, boolean isJavaScriptEnabled) {
        super.loadContent("<script>" + getMraidScript(getContext()) + "</script>" + content, isJavaScriptEnabled);
    }

    private static synchronized String getMraidScript(Context context) {
        if (mraidScript == null) {
            try {
                InputStream in = context.getAssets().open(MRAID_SCRIPT_ASSET);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies the asset in 4096-byte chunks until read reports the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    mraidScript = out.toString("UTF-8");
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A missing or unreadable asset makes the load fail loudly. mraidScript stays
                // null, so the next call tries to read the asset again.
                throw new IllegalStateException("Missing asset " + MRAID_SCRIPT_ASSET, e);
            }
        }
        return mraidScript;
    }
}
