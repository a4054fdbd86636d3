/*
 * Keeps a VelneZaVideoWebView in a retained fragment so that one view object outlives the
 * re-creation of its activity. newInstance stores the view, onDetach unhooks it from the old
 * layout, and the new activity takes it back through getVideoView.
 */
package com.velneza.sdk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * Headless fragment that keeps the video ad view while its activity is re-created.
 */
public class VideoAdFragment extends Fragment {
    private VelneZaVideoWebView mVideoView;

    public static VideoAdFragment newInstance(VelneZaVideoWebView videoView) {
        VideoAdFragment fragment = new VideoAdFragment();
        fragment.mVideoView = videoView;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would be rebuilt empty after a configuration change, because
        // newInstance sets mVideoView directly and not through arguments.
        setRetainInstance(true);
    }

    /**
     * The view leaves the layout of the activity that goes, so a re-created activity can add it to
     * its new one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mVideoView != null && mVideoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
        }
    }

    public VelneZaVideoWebView getVideoView() {
        return mVideoView;
    }
}
