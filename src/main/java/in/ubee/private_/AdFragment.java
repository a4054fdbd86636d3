/*
 * Base for fragments that show an ad. The subclass supplies the ad and builds the content view.
 * onCreateView closes the fragment when that view is null, and subclasses call onContentError to
 * close it later.
 */
package in.ubee.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.models.AdData;

/**
 * A fragment that shows an ad's content, built by the subclass; without content, or when the
 * content fails, it closes.
 */
public abstract class AdFragment extends BaseFragment {

    private static final String TAG = LogTags.forClass(AdFragment.class);

    public abstract AdData getAd();

    public abstract View onCreateContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View content = onCreateContentView();
            if (content == null) {
                finish();
            }
            return content;
        } catch (Throwable t) {
            // A Throwable while building goes to handleException and leaves no view.
            handleException(TAG, t);
            return null;
        }
    }

    protected void onContentError() {
        finish();
    }
}
