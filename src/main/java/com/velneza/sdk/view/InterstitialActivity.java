package com.velneza.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneza.sdk.R;
import com.velneza.sdk.common.DeviceInfo;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.utils.GlobalSettings;
import com.velneza.sdk.utils.OfferData;
import com.velneza.sdk.utils.OfferRedirectData;

/**
 * The {@code InterstitialActivity} is used to present the {@link InterstitialView}
 * inside a full screen activity, sized to include the soft buttons bar
 * and resized on configuration changes.<br>
 */
public class  InterstitialActivity extends BaseAdActivity implements VelneZaAdViewListener {
	
	/**
	 * The result code onClick of the ad.
	 */
	public final static int RESULT_CLICKED = 0x1000;
	/**
	 * The result code when when the ad is closed.
	 */
	public final static int RESULT_CLOSED = 0x1001;
	/**
	 * The activity request code used with startActivityForResult,
	 * so you can distinguish between other activities.
	 */
	public final static int ACTIVITY_REQUEST_CODE = 8976;
	/**
	 * Intent parameter for show() methods.
	 */
	public final static String INTENT_PARAM_DEBUG = "INTENT_PARAM_DEBUG";
	/**
	 * Intent parameter for show() methods.
	 */
	public final static String INTENT_PARAM_AD_HTML_CONTENT = "INTENT_PARAM_AD_HTML_CONTENT";
	/**
	 * Intent parameter for show() methods.
	 */
	public final static String INTENT_PARAM_PLATFORM = "INTENT_PARAM_PLATFORM";
	/**
	 * Intent parameter for show() methods.
	 */
	public final static String INTENT_PARAM_AD_UNIT = "INTENT_PARAM_AD_UNIT";
	/**
	 * Intent parameter for show() methods.
	 */
	public final static String INTENT_PARAM_REWARDED = "INTENT_PARAM_REWARDED";
	
	private InterstitialView mInterstitialView;
	private TextView mLabelLoadingTime;
	
	/**
	 * @param context
	 * @param htmlContent
	 * @param deviceInfo (optional)
	 * @param adUnitId (optional)
	 * @param rewarded
	 * @param debug
	 * @return the {@code Intent} used to start a {@code InterstitialActivity} class.
	 */
	private static Intent createInterstitialIntent(@NonNull Context context, @NonNull String htmlContent, @Nullable DeviceInfo deviceInfo, @Nullable String adUnitId, Boolean rewarded, Boolean debug) {
		// Absent ad unit or device info leaves the key out, so createView reads null for it.
		Intent interstitialIntent = new Intent(context, InterstitialActivity.class);
		interstitialIntent.putExtra(INTENT_PARAM_AD_HTML_CONTENT, htmlContent);
		if (adUnitId != null) {
			interstitialIntent.putExtra(INTENT_PARAM_AD_UNIT, adUnitId);
		}
		if (deviceInfo != null) {
			interstitialIntent.putExtra(INTENT_PARAM_PLATFORM, deviceInfo);
		}
		// Debug and rewarded are always put. Rewarded is read back with a default of false.
		interstitialIntent.putExtra(INTENT_PARAM_DEBUG, debug);
		interstitialIntent.putExtra(INTENT_PARAM_REWARDED, rewarded);
		return interstitialIntent;
	}
	
	/**
	 * @param fragment
	 * @param htmlContent
	 * @param deviceInfo (optional)
	 * @param adUnitId (optional)
	 * @param rewarded
	 * @param debug
	 * @return always {@code true}.
	 */
	public static Boolean show(@NonNull Fragment fragment, @NonNull String htmlContent, @Nullable DeviceInfo deviceInfo, @Nullable String adUnitId, Boolean rewarded, Boolean debug) {
		Activity activity = fragment.getActivity();
		Intent interstitialIntent = createInterstitialIntent(activity, htmlContent, deviceInfo, adUnitId, rewarded, debug);
		// The result goes to the fragment's onActivityResult under ACTIVITY_REQUEST_CODE. The
		// fragment must be attached, since its activity is the intent's context.
		fragment.startActivityForResult(interstitialIntent, ACTIVITY_REQUEST_CODE);
		return true;
	}

	/**
	 * Presents an interstitial activity with the given parameters.
	 * {@code deviceInfo} and {@code adUnitId} can be {@code null}.
	 *
	 * @param activity
	 * @param htmlContent
	 * @param deviceInfo (optional)
	 * @param adUnitId (optional)
	 * @param rewarded
	 * @param debug
	 * @return always {@code true}.
	 */
	public static Boolean show(@NonNull Activity activity, @NonNull String htmlContent, @Nullable DeviceInfo deviceInfo, @Nullable String adUnitId, Boolean rewarded, Boolean debug) {
		Intent interstitialIntent = createInterstitialIntent(activity, htmlContent, deviceInfo, adUnitId, rewarded, debug);
		// The caller receives RESULT_CLICKED or RESULT_CLOSED with ACTIVITY_REQUEST_CODE in
		// onActivityResult.
		activity.startActivityForResult(interstitialIntent, ACTIVITY_REQUEST_CODE);
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each activity instance creates the view once. A recreated activity builds a new one from
		// the same intent.
		if (mInterstitialView == null) {
			mInterstitialView = createView();
		}
		
		// Layout params are set before the view is added to the root, so the first layout already
		// uses the full size.
		setWebViewSize();
		
		FrameLayout root = new FrameLayout(this);
		root.addView(mInterstitialView);
		
		// The debug panel is added after the ad view so the FrameLayout draws it on top.
		if (GlobalSettings.getInstance().isDebug()) {
			ViewGroup debugPanel = createDebugPanel();
			root.addView(debugPanel);
		}
		
		setContentView(root);
	}
	
	/**
	 * Adds the soft buttons bar to the display size. For example, a 1080x1794 size with a bar
	 * height of 126 and width of 0 becomes 1080x1920.
	 */
	private void setWebViewSize() {
	    Display display = getWindowManager().getDefaultDisplay();
	    Point fullSize = new Point();
	    display.getSize(fullSize);
		mInterstitialView.setLayoutParams(new FrameLayout.LayoutParams(fullSize.x + getSoftButtonsBarWidth(), fullSize.y + getSoftButtonsBarHeight()));
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display size and the side of the bar change on rotation, so the size is computed
		// again from the new display.
		setWebViewSize();
	}

	private InterstitialView createView() {
		InterstitialView view = new InterstitialView(this);
		view.addAdViewListener(this);
		
		Intent intent = getIntent();
		// This may be null when no ad unit was passed.
		String adUnitId = intent.getStringExtra(INTENT_PARAM_AD_UNIT);
		
		view.setAdUnitId(adUnitId);
		view.setContent(intent.getStringExtra(INTENT_PARAM_AD_HTML_CONTENT));
		
		// The same HTML extra is read for the content, the redirect map and the offer map.
		view.setmOfferRedirectDataMap(OfferRedirectData.extractOfferRedirectData(intent.getStringExtra(INTENT_PARAM_AD_HTML_CONTENT)));
		view.setmOfferDataMap(OfferData.extractOfferData(intent.getStringExtra(INTENT_PARAM_AD_HTML_CONTENT)));

		view.startRedirectUrl();
		
		
		view.setRewarded(intent.getBooleanExtra(INTENT_PARAM_REWARDED, false));
		DeviceInfo platform = (DeviceInfo) intent.getSerializableExtra(INTENT_PARAM_PLATFORM);
		if (platform != null) {
			// The platform is applied only when the extra is present.
			view.setPlatform(platform);
		}
		return view;
	}
	
	private ViewGroup createDebugPanel() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.END | Gravity.BOTTOM);
		
		Button buttonRotate = new Button(this);
		Button buttonReplay = new Button(this);
		
		// setBackground needs API 16 (Jelly Bean), so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			buttonRotate.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_device_screen_rotation));
			buttonReplay.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_av_replay));
		} else {
			buttonRotate.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_action_device_screen_rotation));
			buttonReplay.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_action_av_replay));
		}
		
		buttonRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debug only: runs the ad's own toggleOrientation script inside the web view.
				mInterstitialView.mMraid.injectJavascript("toggleOrientation();");
			}
		});
		
		buttonReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInterstitialView.refresh();
			}
		});
		
		// This label exists only when the debug panel is built, and stays null otherwise.
		mLabelLoadingTime = new TextView(this);
		
		layout.addView(buttonRotate);
		layout.addView(buttonReplay);
		layout.addView(mLabelLoadingTime);
		
		return layout;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The soft keys are hidden again on every resume, because the system can show them while
		// the activity is away.
		hideSoftKeys();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ad view is released when the activity goes, not when it only stops, so the ad is
		// still there when the user comes back.
		mInterstitialView.destroy();
	}

	@Override
	public void onAdLoaded(VelneZaWebView view) {
	}

	@Override
	public void onAdFailed(VelneZaWebView view, ErrorCode errorCode) {
	}

	@Override
	public void onAdClicked(VelneZaWebView view) {
		// Both click and close finish the activity, after setting the result the caller receives.
		setResult(RESULT_CLICKED);
		finish();
	}

	@Override
	public void onAdClose(VelneZaWebView view) {
		setResult(RESULT_CLOSED);
		finish();
	}
}
