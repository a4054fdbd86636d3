/*
 * Plays a cached video ad inside a scrolling layout, starting, pausing and resuming playback as
 * the view moves in and out of sight. show takes the ready video from VideoAd, loads its HTML and
 * sets mIsVideoReadyToPlay; if the video is not ready, it schedules itself again after 700 ms.
 * Scroll, visibility and ad-loaded callbacks then use isViewVisible to drive playback, waiting one
 * second before the first start. mIsVideoEnd, set when the video ends and cleared on replay, keeps
 * scrolling from resuming a finished video.
 */
package com.velneza.sdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.velneza.sdk.R;
import com.velneza.sdk.common.AdType;
import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.DeviceOrientation;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.utils.OfferRedirectData;

public class NativeVideoView extends VelneZaVideoWebView implements ViewTreeObserver.OnScrollChangedListener, VelneZaVideoWebView.VideoListener {
	
	private VideoAd mVideoAd;
	
	/**
	 * Delay between retries of show and their cap: 120 × 700 ms stops rescheduling after about 84
	 * seconds of waiting.
	 */
	private final int RETRY_TO_SHOW_MPU_VIDEO_DELAY = 700;//ms
	private final int MAX_RETRY_TO_SHOW_MPU_VIDEO = 120;//attempts
	/**
	 * Only ever incremented, so the 120 retries are counted over the view's whole life, not per
	 * show call.
	 */
	private int retryShowVideoCounter = 0;
	/**
	 * Share of the view's height that must lie vertically inside the root view for isViewVisible
	 * to report true.
	 */
	private double showPercent = 0.7d; //include show only above 70%
	/**
	 * Read once at construction and passed to every startPlayback call; stays null if the
	 * constructor's check fails.
	 */
	private String currentDeviceOrientation;
	private String currentDeviceSide;
	
	private Boolean mIsVideoEnd = false;
	/**
	 * Set only when show succeeds; until then scroll, visibility and load events leave playback
	 * alone.
	 */
	private Boolean mIsVideoReadyToPlay = false;
	
	/**
	 * Non-null while a delayed start of playback is pending, so at most one start is queued at a
	 * time; the queued task clears it when it runs.
	 */
	private Handler mDelayedContentSetter = null;
	
	private Handler retryToShowHandler = null;
	private Runnable retryToShowRunableTask = null;
	
	public NativeVideoView(Context context) {
		this(context, null, AdType.VIDEO_MPU, null);
	}
	
	public NativeVideoView(Context context, String placementName) {
		this(context, null, AdType.VIDEO_MPU, placementName);
	}
	
	public NativeVideoView(Context context, AttributeSet attributes) {
		this(context, attributes, AdType.VIDEO_MPU, retrievePlacementName(context, attributes));
	}
	
	NativeVideoView(Context context, AttributeSet attributes, AdType adType, String placementName) {
		super(context, attributes, adType, placementName, false);
		// Orientation, self-listener and scroll listener are set up only when this check passes;
		// otherwise this class registers none of them.
		if(VelneZa.checkWithCalled()){
			currentDeviceOrientation = DeviceOrientation.getScreenOrientation(context);
			currentDeviceSide = DeviceOrientation.getScreenRotationSide(context);
			AgLog.d("############ NativeVideoView " + currentDeviceOrientation + " | " + currentDeviceSide);
			addViewListeners();
		}
	}
	
	private void addViewListeners() {
		addAdViewListener(this);
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnScrollChangedListener(this);
	}

	/**
	 * Checks only the vertical position: with showPercent 0.7, height 250 and root height 1000, y
	 * must lie between -75 and 825, the points at which 175 px (70%) of the view is still inside.
	 */
	private boolean isViewVisible(){
		int[] location = new int[2];
		this.getLocationInWindow(location);
		int viewYLocationInWindow = location[1];
		AgLog.d("onGlobalLayout getMeasuredHeight= " + this.getMeasuredHeight() + " viewYLocationInWindow= " + viewYLocationInWindow + " getRootView().getMeasuredHeight()= " + getRootView().getMeasuredHeight() + " " + getRootView().getMeasuredWidth());
		
		if( viewYLocationInWindow >= -(this.getMeasuredHeight() * (1-showPercent)) &&
			viewYLocationInWindow <= getRootView().getMeasuredHeight() - this.getMeasuredHeight()*showPercent){
			return true;
		}else{
			return false;
		}
	}
	
	private void removeViewListeners() {
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.removeOnScrollChangedListener(this);
	}

	/**
	 * Each call stores its Handler and task in the fields that onDetachedFromWindow uses for
	 * cancelling; new Handler() binds to the calling thread's looper, so show reruns on that
	 * thread.
	 */
	private void retryToShowVideo(final DeviceInfo deviceInfo, final String adUnitId) {

		if( retryShowVideoCounter < MAX_RETRY_TO_SHOW_MPU_VIDEO ){
			retryToShowRunableTask = new Runnable(){
				public void run(){	
					show(deviceInfo, adUnitId);
				}
			};
			
			retryToShowHandler = new Handler();
			retryToShowHandler.postDelayed(retryToShowRunableTask, RETRY_TO_SHOW_MPU_VIDEO_DELAY);
			
			retryShowVideoCounter++;
		}
	}
	
	public void addListener(VelneZaAdViewListener listener) {
		super.addAdViewListener(listener);
	}
	
	public void removeListener(VelneZaAdViewListener listener) {
		super.removeAdViewListener(listener);
	}
	
	public Boolean show(Activity activity) {
		// Stores the activity in the inherited field before show; deviceInfo and adUnitId are null
		// here and are only forwarded to retries.
		mActivity = activity;
		return show(null, null);
	}
	
	public Boolean show(Fragment fragment) {
		mActivity = fragment.getActivity();
		return show(null, null);
	}
	
	protected Boolean show(DeviceInfo deviceInfo, String adUnitId) {
		
		Boolean ret = false;
		// The readiness check and the fetched instance always use VIDEO_MPU with this view's
		// placement and rewarded flag, whatever ad type the constructor was given.
		if (VideoAd.isReady(AdType.VIDEO_MPU, getPlacementName(), getIsRewarded())) {
			AgLog.i("Triggering " + getmAdType().name() + " presentation");
			
			mVideoAd = VideoAd.getVideoAdInstance(null, null, AdType.VIDEO_MPU, getPlacementName(), getIsRewarded());
			
			setContent(mVideoAd.mCachedHtml);
			setmOfferRedirectDataMap(OfferRedirectData.extractOfferRedirectData(mVideoAd.mCachedHtml));
			setmOfferDataMap(mVideoAd.mOfferDataMap);
			startRedirectUrl();
			
			mIsVideoReadyToPlay = true;
			
			synchronized (mVideoAd) {
				mVideoAd.mState = VideoAd.State.RUNNING;
			}
			// After taking the cached video, asks VideoAd to cache again for the same placement.
			VideoAd.cache(AdType.VIDEO_MPU, getIsRewarded(), getPlacementName());
			ret = true;
		} else {
			AgLog.w(getmAdType().name() + " triggered before being ready");
			// The first show of a placement caches its video; the retries below wait for it.
			if (VideoAd.checkIfIsNullInstance(AdType.VIDEO_MPU, getPlacementName(), getIsRewarded())) {
				VideoAd.cache(AdType.VIDEO_MPU, getIsRewarded(), getPlacementName());
			}
			// Retries even after the first cache request, until the video is ready or 120 retries
			// have been scheduled.
			retryToShowVideo(deviceInfo, adUnitId);
			ret = false;
		}
		return ret;
	}
	
	@Override
	protected void setupWebView(Context context, AttributeSet attributes) {
		super.setupWebView(context, attributes);
		getWebView().setVerticalScrollBarEnabled(false);
		getWebView().setHorizontalScrollBarEnabled(false);
		getWebView().setScrollContainer(false);
		// swallow move events so the web view content does not scroll
		getWebView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false for taps and every other action, so the web view still handles
				// them.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Boolean isVisible = (isViewVisible() && visibility == View.VISIBLE);
		
		// Acts only after show succeeded, before the video ended and once playback has started;
		// the first start comes from onScrollChanged or onAdLoaded.
		if(mIsVideoReadyToPlay && !mIsVideoEnd && isWasStartPlaying()){
			if(isVisible){
				resumePlayback();
			}else{
				pausePlayback();
			}
		}
	}	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Adds back the scroll listener that a detach removed, once.
		if (VelneZa.checkWithCalled()) {
			removeViewListeners();
			getViewTreeObserver().addOnScrollChangedListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeViewListeners();
		// Cancels a pending retry so show does not run for a detached view, and a pending start
		// of playback, which the next scroll in view schedules again.
		if(retryToShowHandler!=null && retryToShowRunableTask!=null){
			retryToShowHandler.removeCallbacks(retryToShowRunableTask);
		}
		// Uses the same lock as the code that queues the delayed start, so a start cannot be
		// queued in the middle of this cancel.
		synchronized (this) {
			if(mDelayedContentSetter != null) {
				mDelayedContentSetter.removeCallbacksAndMessages(null);
				mDelayedContentSetter = null;
			}
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Null when show never succeeded; otherwise clears the listeners held by the video ad
		// taken in show.
		if (mVideoAd != null) {
			mVideoAd.mListeners.clear();
		}
	}

	@Override
	public void onScrollChanged() {
		Boolean isVisible = isViewVisible();
		if(mIsVideoReadyToPlay){
			// In view and not finished: the first time, a start is queued one second later; after
			// playback has started, it resumes.
			if(isVisible && !mIsVideoEnd){
				if(!isWasStartPlaying()){
					synchronized (this) {
						if(mDelayedContentSetter == null) {
							mDelayedContentSetter = new Handler();
							mDelayedContentSetter.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									startPlayback(currentDeviceOrientation, currentDeviceSide);
									mDelayedContentSetter = null;
								}
							}, 1000);
						}
					}
				}else{
					resumePlayback();
				}
			}else{
				// Out of view or finished: pauses only if playback has started.
				if(isWasStartPlaying()){
					pausePlayback();
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onAdLoaded(VelneZaWebView view) {
		
		// Starts playback for an ad that loads while already in view, without waiting for a
		// scroll; the same one-pending-start rule as onScrollChanged applies.
		if(isViewVisible() && !isWasStartPlaying() && mIsVideoReadyToPlay){
			synchronized (this) {
				if(mDelayedContentSetter == null) {
					mDelayedContentSetter = new Handler();
					mDelayedContentSetter.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							startPlayback(currentDeviceOrientation, currentDeviceSide);
							mDelayedContentSetter = null;
						}
					}, 1000);
				}
			}
		}
		
		WebView webView = getWebView();
		
		// Made transparent only when the web view has a parent; load and failure both do this.
		if (webView != null && webView.getParent() != null) {
			webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Transparent));
		}
	}

	@Override
	public void onAdFailed(VelneZaWebView view, ErrorCode errorCode) {
		
		WebView webView = getWebView();
	    
		if (webView != null && webView.getParent() != null) {
			webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Transparent));
		}
	}

	@Override
	public void onAdClicked(VelneZaWebView view) {
		
	}

	@Override
	public void onAdClose(VelneZaWebView view) {
		
	}

	@Override
	public void onEndVideo(VelneZaVideoWebView view) {
		// Set on end so that scrolling back into view pauses instead of resuming;
		// onReplayVideoPress clears it again.
		synchronized (mIsVideoEnd) {
			mIsVideoEnd = true;
		}
	}

	@Override
	public void onReplayVideoPress(VelneZaVideoWebView view) {
		synchronized (mIsVideoEnd) {
			mIsVideoEnd = false;
		}
	}
}
