/*
 * Web view for video ads that can move its web view into a fullscreen dialog and back, and that
 * reports playback events to listeners. maximizeVideo detaches the web view, remembers its first
 * layout params and the activity's requested orientation, and shows it in a dialog. minimizeVideo
 * reverses those steps, and both run under the instance lock. endVideo and replayVideo forward
 * events only to listeners that implement VideoListener. startPlayback sends the size and a
 * page-ready notice carrying the skip flag, so setSkipVideo must be called first to have effect.
 */
package com.velneza.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.velneza.sdk.R;
import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.utils.AgOrientationUtilities;

@SuppressLint("ViewConstructor")
public class VelneZaVideoWebView extends VelneZaWebView
{

    /**
     * Set by startPlayback and never reset within this class.
     */
    private boolean wasStartPlaying = false;

    /**
     * Saved once on the first maximize and reused by every minimize to restore the inline layout.
     */
    protected ViewGroup.LayoutParams orginalWebViewLayoutParams = null;
    protected RelativeLayout maximizeDialogLayoutContainer = null;
    protected Dialog maximizeDialog = null;

    /**
     * When null, the orientation lock and restore are skipped.
     */
    protected Activity mActivity = null;
    protected int startScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    
    private boolean skipVideo = false;

    /**
     * Listeners registered through addVideoAdListener, which also receive the end-of-video and
     * replay callbacks.
     */
    public interface VideoListener extends VelneZaAdViewListener
    {
        public void onEndVideo(VelneZaVideoWebView videoWebView);

        public void onReplayVideoPress(VelneZaVideoWebView videoWebView);
    }

    public VelneZaVideoWebView(Context context)
    {
        this(context, null, AdType.VIDEO, null, false);
    }

    public VelneZaVideoWebView(Context context, AttributeSet attrs, AdType adType, String placementName,
            Boolean rewarded)
    {
        // Whenever attrs is given, the rewarded flag from the layout attributes wins over the
        // argument.
        super(context, attrs, adType, placementName, attrs != null ? retrieveRewarded(context, attrs) : rewarded);

    }

    private void closeMaximizeDialog()
    {
        try
        {
            // A dialog that exists but is not showing stays referenced, and a dismiss failure is
            // logged without propagating.
            if (isMaximizeDialogShowing())
            {
                maximizeDialog.dismiss();
                maximizeDialog = null;
            }
        }
        catch (Exception e)
        {
            AgLog.e("closeMaximizeDialog Exception" + e.toString());
        }
    }

    private boolean isMaximizeDialogShowing()
    {
        return ((maximizeDialog != null) && maximizeDialog.isShowing());
    }

    private boolean isWebViewParentExist(View view)
    {
        return (view != null);
    }

    protected void addVideoAdListener(VideoListener videoAdListener)
    {
        super.addAdViewListener(videoAdListener);
    }

    @Override
    protected void endVideo(String url)
    {
        Uri uri = Uri.parse(url);
        String rGuid = uri.getQueryParameter("rguid");
        String offerId = uri.getQueryParameter("offer_id");

        // Both query values must be non-empty. For example, a URL ending in ?rguid=a1&offer_id=7
        // notifies listeners, while a URL missing offer_id only logs a warning.
        if (TextUtils.isEmpty(rGuid) || TextUtils.isEmpty(offerId))
        {
            AgLog.w("Invalid rguid/offer combination on video end: rguid=" + rGuid + ", offerId=" + offerId);
        }
        else
        {
            AgLog.i("Rewarded video playback end for rguid=" + rGuid + "; offerId=" + offerId);
            for (VelneZaAdViewListener listener : mAdListeners)
            {
                if (listener instanceof VideoListener)
                {
                    ((VideoListener) listener).onEndVideo(this);
                }
            }
        }
    }

    public boolean isWasStartPlaying()
    {
        return wasStartPlaying;
    }

    @Override
    protected void maximizeVideo()
    {
        AgLog.d("maximizeVideo::");
        // The lock keeps maximize and minimize from interleaving on the same dialog and web view
        // fields.
        synchronized (this)
        {
            // A second call while the dialog shows does nothing.
            if (isMaximizeDialogShowing())
            {
                AgLog.d("maximizeVideo: return isMaximizeDialogShowing");
                return;
            }
            try
            {
                // The params are captured only when unset, so the inline params from the first
                // maximize are the ones minimize restores.
                if (orginalWebViewLayoutParams == null)
                    orginalWebViewLayoutParams = mWebView.getLayoutParams();
                WebView tempWebView = mWebView;
                // disconnect the webView from the base layoutcontainer.
                removeView(mWebView);
                mWebView = tempWebView;

                // The dialog is built only when removal left the web view with no parent;
                // otherwise nothing is shown.
                if (!isWebViewParentExist((View) (mWebView.getParent())))
                {
                    RelativeLayout.LayoutParams maximizeDialogLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    maximizeDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mWebView.setLayoutParams(maximizeDialogLayoutParams);
                    maximizeDialogLayoutContainer = new RelativeLayout(mContext);
                    maximizeDialogLayoutContainer.addView(mWebView);
                    // open a dialog with webView inside!
                    maximizeDialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                    maximizeDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // The listener returns true for every key, so the dialog consumes all
                            // key events and only Back produces an action.
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                                notifyBackPress();
                            return true;
                        }
                    });
                    maximizeDialog.setContentView(maximizeDialogLayoutContainer);
                    if (mActivity != null)
                    {
                        // The prior requested orientation is saved so minimize or the failure path
                        // can restore it, and the activity stays locked to its current orientation
                        // while the dialog is up.
                        startScreenOrientation = mActivity.getRequestedOrientation();
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    }
                    maximizeDialog.show();
                    maximizeDialog.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            }
            catch (Exception e)
            {
                AgLog.e("maximizeVideo Exception" + e.toString());
                // Any failure dismisses a showing dialog so the screen is not left covered, puts
                // the web view back in this layout and restores the saved orientation.
                closeMaximizeDialog();
                if (maximizeDialogLayoutContainer != null)
                    maximizeDialogLayoutContainer.removeView(mWebView);
                if (!isWebViewParentExist((View) (mWebView.getParent())))
                {
                    mWebView.setLayoutParams(orginalWebViewLayoutParams);
                    addView(mWebView);
                }
                if (mActivity != null)
                    AgOrientationUtilities.setOrientation(mActivity, startScreenOrientation);
            }

        }
    }

    @Override
    protected void minimizeVideo()
    {
        synchronized (this)
        {
            // Returns early when no dialog is showing, which also skips the orientation restore at
            // the end.
            if (!isMaximizeDialogShowing())
            {
                AgLog.d("minimizeVideo: return !isMaximizeDialogShowing");
                return;
            }
            try
            {
                WebView tempWebView = mWebView;
                // disconnect the webView from the dialog layout container.
                maximizeDialogLayoutContainer.removeAllViews();
                mWebView = tempWebView;
                // close the opened dialog
                closeMaximizeDialog();
                // The web view goes back into this layout with its saved inline params; if
                // something already holds it, it is left there.
                if (!isWebViewParentExist((View) (mWebView.getParent())))
                {
                    mWebView.setLayoutParams(orginalWebViewLayoutParams);
                    mWebView.getLayoutParams().width = orginalWebViewLayoutParams.width;
                    addView(mWebView);
                }
                else
                {
                    AgLog.d("minimizeVideo has WebView Parent ");
                }
            }
            catch (Exception e)
            {
                AgLog.e("minimizeVideo Exception" + e.toString());
                closeMaximizeDialog();
            }
            // Runs after both success and failure, so the activity's orientation is restored even
            // if reattaching failed.
            if (mActivity != null)
                AgOrientationUtilities.setOrientation(mActivity, startScreenOrientation);
        }
    }

    void notifyBackPress()
    {
        mMraid.notifyBackPress();
    }

    void pausePlayback()
    {
        mMraid.notifyVideoPause();
    }

    protected void removeVideoAdListener(VideoListener videoAdListener)
    {
        super.removeAdViewListener(videoAdListener);
    }

    @Override
    protected void replayVideo()
    {
        // notifies video listener
        for (VelneZaAdViewListener listener : mAdListeners)
        {
            if (listener instanceof VideoListener)
            {
                ((VideoListener) listener).onReplayVideoPress(this);
            }
        }

    }

    void resumePlayback()
    {
        mMraid.notifyVideoResume();
    }

    /**
     * set the webview content by "loadDataWithBaseURL"<br/>
     *
     * @param data HTML data to be loaded.
     */
    public void setContent(String data)
    {
        WebView webView = getWebView();
        if (webView != null)
        {
            // The asset base URL lets relative paths in the HTML resolve against the app's assets
            // folder; with no web view the call does nothing.
            webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
        }
    }
    
    /**
     * set the flag if skip video is allowed
     *
     * @param skipVideo
     */
    public void setSkipVideo(boolean skipVideo) {
    	this.skipVideo = skipVideo;
    }

    public void startPlayback(String pageType, String rotationSide)
    {
        // The size is sent before the page-ready notice, which carries the current skipVideo
        // value.
        notifySize();
        mMraid.notifyPageReady("", pageType, rotationSide, skipVideo);
        wasStartPlaying = true;
    }

    void stopPlayback()
    {
    }

}
