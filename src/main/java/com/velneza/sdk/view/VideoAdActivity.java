/*
 * Shows a video ad full screen in a web view and reports how it ended. The static show methods
 * pack the ad HTML, placement data and screen state into an intent. onCreate reads the intent
 * back, takes the pre-fetched view stored under the map key (or builds one from the HTML), wraps
 * it in a fragment found or added under a tag, and makes that view the content. Playback starts
 * one second after the first onPostResume and pauses in onPause. onEndVideo marks the reward as
 * earned; whichever of click, close or back sends the result first sets mRewardDispatch, so
 * listeners get it at most once.
 */
package com.velneza.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.ErrorCode;

public class VideoAdActivity extends BaseAdActivity
        implements VelneZaVideoWebView.VideoListener {
    /**
     * Intent extra keys, written by createVideoAdIntent and read back in onCreate, createView and
     * forceOrientation, so each pair must stay identical.
     */
    private static final String INTENT_PARAM_AD_HTML_CONTENT = "INTENT_PARAM_AD_HTML_CONTENT";
    private static final String INTENT_PARAM_AD_UNIT = "INTENT_PARAM_AD_UNIT";
    private static final String INTENT_PARAM_DEVICE_ORIENTATION =
            "INTENT_PARAM_DEVICE_ORIENTATION";
    private static final String INTENT_PARAM_DEVICE_SIDE = "INTENT_PARAM_DEVICE_SIDE";
    private static final String INTENT_PARAM_FORCE_ORIENTATION = "INTENT_PARAM_FORCE_ORIENTATION";
    private static final String INTENT_PARAM_MAP_KEY = "INTENT_PARAM_MAP_KEY";
    private static final String INTENT_PARAM_PLATFORM = "INTENT_PARAM_PLATFORM";
    private static final String INTENT_PARAM_REWARDED = "INTENT_PARAM_REWARDED";
    private static final String INTENT_PARAM_DEBUG = "INTENT_PARAM_DEBUG";
    private static final String INTENT_PARAM_VIDEO_FILE_TILT = "INTENT_PARAM_VIDEO_FILE_TILT";
    /**
     * onCreate looks this tag up first, so when the activity is recreated and the fragment manager
     * restores its fragments, the existing fragment is reused instead of a second one being added.
     */
    private static final String TAG_VIDEO_AD_FRAGMENT = "TAG_VIDEO_AD_FRAGMENT";

    private static final String INTENT_PARAM_SKIP_VIDEO = "INTENT_PARAM_SKIP_VIDEO";
    /**
     * Request code for startActivityForResult and for sendEventsToListeners; the two result codes
     * below tell listeners whether the screen ended by a click or by a close.
     */
    public static final int ACTIVITY_REQUEST_CODE = 0xB143;
    public static final int RESULT_CLICKED = 0x1100;
    public static final int RESULT_CLOSED = 0x1101;
    /**
     * Boolean extra in the intent sent to listeners; isRewardCompleted reads it back.
     */
    private static final String INTENT_RESULT_REWARD_COMPLETE = "INTENT_RESULT_REWARD_COMPLETE";

    private String currentDeviceOrientation;
    private String currentDeviceSide;
    private VelneZaVideoWebView mView;
    private FrameLayout mRootLayout;

    /**
     * Becomes true when the result is first sent to listeners; click, close and back all check it,
     * so the result goes out at most once.
     */
    private Boolean mRewardDispatch = false;
    /**
     * True from onEndVideo until a replay; it stops onPostResume from resuming a video that
     * already finished.
     */
    private Boolean mIsVideoEnd = false;
    /**
     * Set to false in onCreate, true when the video ends and false again on replay; its value at
     * dispatch time is the reward flag in the result intent.
     */
    private Boolean mIsRewardReceived;
    private VideoAdFragment mVideoFrag;
    /**
     * Runs the delayed playback start; onPause clears its queue.
     */
    private Handler mDelayedContentSetter = new Handler();

    private String TAG = VideoAdActivity.class.getSimpleName();
    /**
     * Last music stream volume seen; the settings observer compares new readings with it.
     */
    private int previousVolume = 0;
    private SettingsContentObserver mSettingsContentObserver;

    public Boolean mSkipVideo=false;


    /**
     * Optional values (ad unit, platform, video tilt) are added only when non-null, so the readers
     * get null for the missing ones. The tilt is stored as its JavaScript string and
     * forceOrientation parses it back.
     */
    private static Intent createVideoAdIntent(@NonNull Context context,
            @NonNull String htmlContent,
            @Nullable DeviceInfo platform,
            @Nullable String adUnitId,
            @Nullable DeviceOrientation deviceOrientation,
            String deviceSide,
            String orientation,
            String forceOrientation,
            Boolean rewarded,
            @NonNull String mapKey,
            Boolean skipVideo,
            Boolean debug) {

        Intent intent = new Intent(context, VideoAdActivity.class);
        intent.putExtra(INTENT_PARAM_AD_HTML_CONTENT, htmlContent);
        if (adUnitId != null) {
            intent.putExtra(INTENT_PARAM_AD_UNIT, adUnitId);
        }
        if (platform != null) {
            intent.putExtra(INTENT_PARAM_PLATFORM, platform);
        }
        intent.putExtra(INTENT_PARAM_DEBUG, debug);
        intent.putExtra(INTENT_PARAM_REWARDED, rewarded);
        if (deviceOrientation != null) {
            intent.putExtra(INTENT_PARAM_VIDEO_FILE_TILT,
                    deviceOrientation.toJavascriptString());
        }
        intent.putExtra(INTENT_PARAM_DEVICE_ORIENTATION, orientation);
        intent.putExtra(INTENT_PARAM_DEVICE_SIDE, deviceSide);
        intent.putExtra(INTENT_PARAM_FORCE_ORIENTATION, forceOrientation);
        intent.putExtra(INTENT_PARAM_MAP_KEY, mapKey);
        intent.putExtra(INTENT_PARAM_SKIP_VIDEO, skipVideo);

        return intent;
    }

    private void initSettingsContentObserver() {
        AudioManager audio = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // Recording the starting volume gives the observer's first comparison a real baseline.
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        // The observer watches the whole Settings.System tree and its descendants, so it fires on
        // any system setting change, not only volume. onDestroy unregisters it.
        this.getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);

    }


    /**
     * Fallback used only when no pre-fetched view exists for the map key. Rewarded defaults to
     * false if the extra is missing, and the platform is set only when one was passed.
     */
    private VelneZaVideoWebView createView() {
        VelneZaVideoWebView ret = new VelneZaVideoWebView(this);
        ret.addVideoAdListener(this);
        Intent intent = this.getIntent();
        String adUnitId = intent.getStringExtra(INTENT_PARAM_AD_UNIT);
        ret.setAdUnitId(adUnitId);
        ret.setRewarded(intent.getBooleanExtra(INTENT_PARAM_REWARDED, false));
        DeviceInfo platform = (DeviceInfo) intent.getSerializableExtra(INTENT_PARAM_PLATFORM);
        if (platform != null) {
            ret.setPlatform(platform);
        }
        return ret;
    }

    /**
     * LANDSCAPE requests sensor landscape, so either landscape side is allowed, while PORTRAIT
     * locks to normal portrait. Any other value, including a missing extra, leaves the requested
     * orientation as it was.
     */
    private void forceOrientation() {
        Intent intent = this.getIntent();
        DeviceOrientation videoOrientation =
                DeviceOrientation.fromJavascriptString(
                        intent.getStringExtra(INTENT_PARAM_VIDEO_FILE_TILT));

        if (videoOrientation == DeviceOrientation.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (videoOrientation == DeviceOrientation.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Finds "Chrome" in the default WebView user agent, skips it and the following separator, and
     * returns the next two characters; a user agent containing Chrome/NN.x gives "NN". If "Chrome"
     * isn't found, or any step throws, the result is an empty string.
     */
    private static String getChromeVersion(Context context) {
        String ret;
        try {
            WebView webview = new WebView(context);
            WebSettings settings = webview.getSettings();
            String userAgent = settings.getUserAgentString();
            AgLog.i("############ WebView userAgent='" + userAgent + "'");
            int endIdx = userAgent.indexOf("Chrome");
            if (endIdx > 0) {
                endIdx += 1 + "Chrome".length();
                ret = userAgent.substring(endIdx, endIdx + 2);
            } else {
                ret = "";
            }
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }


    /**
     * Variant for a plain Context. Starting an activity from outside an activity needs
     * FLAG_ACTIVITY_NEW_TASK, and no activity result comes back, so the outcome reaches the caller
     * only through VideoAd.sendEventsToListeners. Rewarded is always passed as true, and the
     * method always returns true.
     */
    static Boolean show(@NonNull Context context,
            @NonNull String htmlContent,
            @Nullable DeviceInfo platform,
            @Nullable String adUnitId,
            @Nullable DeviceOrientation deviceOrientation,
            @Nullable String forceOrientation,
            @NonNull String mapKey,
            Boolean skipVideo, Boolean debug) {
        Intent intent =
                createVideoAdIntent(context, htmlContent, platform, adUnitId, deviceOrientation,
                        DeviceOrientation.getScreenRotationSide(context),
                        DeviceOrientation.getScreenOrientation(context), forceOrientation, true,
                        mapKey, skipVideo, debug);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Variant for an Activity: it starts for a result with ACTIVITY_REQUEST_CODE, so the caller's
     * onActivityResult also sees RESULT_OK when this screen finishes. Rewarded is always true.
     */
    static Boolean show(@NonNull Activity activity,
            @NonNull String htmlContent,
            @Nullable DeviceInfo platform,
            @Nullable String adUnitId,
            @Nullable DeviceOrientation deviceOrientation,
            @Nullable String forceOrientation,
            @NonNull String mapKey,
            Boolean skipVideo, Boolean debug) {
        Intent intent =
                createVideoAdIntent(activity, htmlContent, platform, adUnitId, deviceOrientation,
                        DeviceOrientation.getScreenRotationSide(activity),
                        DeviceOrientation.getScreenOrientation(activity)
                        , forceOrientation, true, mapKey, skipVideo, debug);
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hideSoftKeys();

        Intent intent = this.getIntent();
        String forceOrientation = intent.getStringExtra(INTENT_PARAM_FORCE_ORIENTATION);
        // Orientation is forced only for the strings "1" or "true"; a null or any other value
        // keeps the default behaviour.
        if (forceOrientation != null) {
            if ("1".equals(forceOrientation) || "true".equals(forceOrientation)) {
                forceOrientation();
            }
        }


        super.onCreate(savedInstanceState);

        String mapKey = getIntent().getStringExtra(INTENT_PARAM_MAP_KEY);

        currentDeviceOrientation = getIntent().getStringExtra
                (INTENT_PARAM_DEVICE_ORIENTATION);
        currentDeviceSide = getIntent().getStringExtra(INTENT_PARAM_DEVICE_SIDE);

        // get the status of the ads
        mView = VideoAdViewManager.getInstance().getView(mapKey);

        // A non-null fragment here means the activity is being recreated, and the view it holds is
        // reused.
        mVideoFrag = (VideoAdFragment) this.getSupportFragmentManager()
                .findFragmentByTag(TAG_VIDEO_AD_FRAGMENT);

        // First creation only. A missing pre-fetched view is logged as an invalid state, then a
        // fresh view is built from the HTML in the intent.
        if (mVideoFrag == null) {
            if (mView == null) {
                AgLog.c("Invalid state of video ad: no pre-fetched ad");

                mView = createView();
                mView.setContent(getIntent().getStringExtra(INTENT_PARAM_AD_HTML_CONTENT));
            }
            mVideoFrag = VideoAdFragment.newInstance(mView);
            this.getSupportFragmentManager().beginTransaction()
                    .add(mVideoFrag, TAG_VIDEO_AD_FRAGMENT).commit();
        }

        // Skip is off unless the intent explicitly turns it on.
        mView.setSkipVideo(getIntent().getBooleanExtra(INTENT_PARAM_SKIP_VIDEO,false));

        // Registering this activity routes the view's loaded, failed, clicked and close events to
        // the callbacks below.
        mView.addAdViewListener(this);
        // start the redirect
        mView.startRedirectUrl();

        // The layout size has to be set before the view is added to the root layout and shown.
        setWebViewSize();

        mRootLayout = new FrameLayout(this);
        mRootLayout.addView(mVideoFrag.getVideoView());

        mIsRewardReceived = false;

        setContentView(mRootLayout);
        uiChangeListener();
        // watch for system volume changes
         initSettingsContentObserver();
    }


    /**
     * Sizes the video view to the full display width, and to the display height plus the soft
     * button bar height so it also covers the area under the navigation bar. For example, a
     * 1080x1920 display with a 126-pixel bar gives 1080x2046.
     */
    private void setWebViewSize() {

        Display display = getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mVideoFrag.getVideoView().setLayoutParams(new FrameLayout.LayoutParams(size.x,
                size.y + getSoftButtonsBarHeight()));
    }


    @Override
    public void onAdLoaded(VelneZaWebView webView) {

    }

    /**
     * A failure closes the screen without sending anything to listeners, and the result is still
     * RESULT_OK.
     */
    @Override
    public void onAdFailed(VelneZaWebView webView, ErrorCode errorCode) {
        setResult(Activity.RESULT_OK);
        this.finish();

        AgLog.d("VideoAd.onAdFailed: Video screen is closed");
    }

    @Override
    public void onAdClicked(VelneZaWebView webView) {
        // Sends RESULT_CLICKED with whether the video had finished, then closes the screen whether
        // or not a result was sent earlier.
        synchronized (mRewardDispatch) {
            if (!mRewardDispatch) {
                // first time to receive the event
                mRewardDispatch = true;

                // Send the reward message
                VideoAd.sendEventsToListeners(ACTIVITY_REQUEST_CODE, RESULT_CLICKED,
                        new Intent().putExtra(INTENT_RESULT_REWARD_COMPLETE,
                                mIsRewardReceived), webView.getPlacementName(),
                        webView.getIsRewarded());
            }
        }
        setResult(Activity.RESULT_OK);
        super.finish();
        AgLog.d("VideoAd.onAdClicked: Video screen is closed");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground, and a start still pending
        // is dropped. onPostResume resumes it, or schedules the start again, later.
        mDelayedContentSetter.removeCallbacksAndMessages(null);
        mVideoFrag.getVideoView().pausePlayback();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // On the first resume the start is posted with a 1000 ms delay, and the orientation and
        // rotation side are read when the runnable runs, not when it is posted. Later resumes
        // continue the paused video unless it already ended.
        if (!mVideoFrag.getVideoView().isWasStartPlaying()) {
            // start the video after a short delay
            mDelayedContentSetter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoFrag.getVideoView().startPlayback(DeviceOrientation.getScreenOrientation
                                    (getBaseContext()),
                            DeviceOrientation.getScreenRotationSide(getBaseContext()));
                }
            }, 1000);
        } else {
            // playback already started
            // let's resume video
            if (!mIsVideoEnd) {
                mVideoFrag.getVideoView().resumePlayback();
            }
        }
    }

    @Override
    public void onEndVideo(VelneZaVideoWebView webView) {
        // Reaching the end earns the reward; from here on, back can close the screen.
        mIsVideoEnd = true;
        mIsRewardReceived = true;
    }

    @Override
    public void onReplayVideoPress(VelneZaVideoWebView webView) {
        // A replay takes the reward back, so it must be earned again by watching to the end, and
        // back is blocked again until then.
        mIsVideoEnd = false;

        synchronized (mIsRewardReceived) {
            mIsRewardReceived = false;
        }

    }


    /**
     * Same single-dispatch logic as onAdClicked, but it reports RESULT_CLOSED.
     */
    @Override
    public void onAdClose(VelneZaWebView webView) {
        synchronized (mRewardDispatch) {
            if (!mRewardDispatch) {
                // first time to receive the event
                mRewardDispatch = true;

                // Send the reward message
                VideoAd.sendEventsToListeners(ACTIVITY_REQUEST_CODE, RESULT_CLOSED,
                        new Intent().putExtra(INTENT_RESULT_REWARD_COMPLETE,
                                mIsRewardReceived), webView.getPlacementName(),
                        webView.getIsRewarded());
            }
        }
        setResult(Activity.RESULT_OK);
        super.finish();
        AgLog.d("VideoAd.onAdClose: Video screen is closed");
    }

    @Override
    public void onBackPressed() {
        // The view is told about every back press, even ones that don't close the screen.
        mVideoFrag.getVideoView().notifyBackPress();

        synchronized (mRewardDispatch) {
            // back only closes the screen once the reward has been received
            if (!mRewardDispatch) {
                // Before the reward, or once a result has already been sent, the press is
                // swallowed and the screen stays open.
                if (mIsRewardReceived == true) {
                    mRewardDispatch = true;

                    // Send the reward message
                    VideoAd.sendEventsToListeners(ACTIVITY_REQUEST_CODE, RESULT_CLOSED,
                            new Intent().putExtra(INTENT_RESULT_REWARD_COMPLETE,
                                    mIsRewardReceived), mView.getPlacementName(),
                            mView.getIsRewarded());


                    super.onBackPressed();
                }
            }
        }


    }

    /**
     * A null intent or a missing extra counts as not completed.
     */
    static Boolean isRewardCompleted(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra(INTENT_RESULT_REWARD_COMPLETE, false)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Does nothing if no view is stored under the key; it only affects the pre-fetched view, not
     * one onCreate builds as a fallback.
     */
    public static void setListener(String mapKey, VelneZaVideoWebView.VideoListener listener) {
        VelneZaVideoWebView videoView;
        videoView = VideoAdViewManager.getInstance().getView(mapKey);
        if (videoView != null) {
            videoView.addVideoAdListener(listener);
        }
    }


    public void uiChangeListener()  {

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    /**
     * On every settings change once playback has started, reads the music stream volume and
     * updates previousVolume only when the volume crosses zero. For example, 5 to 0 stores 0 and 0
     * to 4 stores 4, while 5 to 3 leaves 5 stored.
     */
    public class SettingsContentObserver extends ContentObserver {


        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            AgLog.d(TAG + " change detected - Video Start playing = "
                    + mVideoFrag.getVideoView().isWasStartPlaying());

            // Changes that arrive before playback starts are ignored, so previousVolume keeps its
            // value from creation.
            if (mVideoFrag.getVideoView().isWasStartPlaying()) {

                AudioManager audio = (AudioManager)
                        getBaseContext().
                                getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (currentVolume == 0 && previousVolume > 0) {
                    //Video muted
                    previousVolume = currentVolume;

                } else if (currentVolume > 0 && previousVolume == 0) {
                    //Video sound on
                    previousVolume = currentVolume;

                }
            }
        }

    }
}
