package com.velneza.sdk.view;

import android.content.Context;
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
        setRetainInstance(true);
    }

    /**
     * A re-created activity adds the view to its new layout, so it leaves the old one here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mVideoView != null && mVideoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
        }
    }

    public VelneZaVideoWebView getVideoView() {
        return mVideoView;
    }
}
