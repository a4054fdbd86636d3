/*
 * Takes the full-screen content from InterstitialHolder when created, asks it for the view to
 * show, and tells it onClosed when destroyed. When the holder has no content, the screen finishes
 * at once.
 */
package in.ubee.private_;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.core.InterstitialHolder;

/**
 * Shows the expanded MRAID ad that InterstitialHolder holds.
 */
public class ExpandedAdFragment extends BaseFragment {

    private static final String TAG = LogTags.forClass(ExpandedAdFragment.class);

    private InterstitialCallbacks callbacks;

    public static ExpandedAdFragment newInstance() {
        return new ExpandedAdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity finds the holder empty: there is nothing left to show.
        callbacks = InterstitialHolder.getInstance().getCallbacks();
        if (callbacks == null) {
            finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // When onCreate found no callbacks it has already asked to finish, so no view is
            // returned; a failure while building the view is handled and also yields none.
            return callbacks != null ? callbacks.onCreateView(getActivity()) : null;
        } catch (Throwable t) {
            handleException(TAG, t);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the field makes onClosed reach the content once, even if onDestroy runs again.
        if (callbacks != null) {
            callbacks.onClosed();
            callbacks = null;
        }
        super.onDestroy();
    }
}
