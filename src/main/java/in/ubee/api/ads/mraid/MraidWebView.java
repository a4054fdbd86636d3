package in.ubee.api.ads.mraid;

import android.content.Context;
import android.support.annotation.NonNull;

import in.ubee.api.ads.views.AdWebView;

/**
 * The web view of an MRAID ad.
 */
public class MraidWebView extends AdWebView {

    public MraidWebView(Context context) {
        super(context);
    }

    @Override
    protected void loadContent(@NonNull String content, boolean isJavaScriptEnabled) {
        super.loadContent(content, isJavaScriptEnabled);
    }
}
