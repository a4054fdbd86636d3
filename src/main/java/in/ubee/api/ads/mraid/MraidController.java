/*
 * Runs the MRAID state machine for one ad view. onLoad builds the main bridge, whose onReady moves
 * LOADING to DEFAULT and reports the load. Commands from either page arrive through bridgeListener
 * and move the state among DEFAULT, RESIZED, EXPANDED and HIDDEN, and setState pushes every change
 * and fresh dimensions to both pages. An expand hands its content to AdActivity through an
 * ExpandedAd whose close callback returns to DEFAULT. destroyBridges tears everything down before
 * each load and on destroy.
 */
package in.ubee.api.ads.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdViewController;
import in.ubee.api.ads.core.ClickTarget;
import in.ubee.api.exception.MraidException;
import in.ubee.api.models.AdModel;
import in.ubee.private_.ClosePosition;
import in.ubee.private_.ExpandedAd;
import in.ubee.private_.MraidFeature;
import in.ubee.private_.MraidState;
import in.ubee.private_.OrientationProperties;
import in.ubee.private_.OrientationUtils;
import in.ubee.private_.PlacementType;
import in.ubee.private_.ScreenState;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an MRAID display ad in its AdContentView through an MraidBridge, and carries out the
 * ad's commands: close, resize, expand (in place or to a URL, full screen in AdActivity), custom
 * close, open, orientation, video, store picture.
 */
public class MraidController extends AdViewController<AdModel> {

    /**
     * The ad's own page, created anew by each onLoad; it is null before the first load and after
     * destroyBridges.
     */
    private MraidBridge bridge;
    /**
     * The page of an expand to a URL, shown full screen; null otherwise.
     */
    private MraidBridge expandedBridge;
    /**
     * Non-null while an expand is on screen; destroyBridges clears it before dismissing, so
     * onExpandedAdClosed can tell a teardown from a user close.
     */
    private ExpandedAd expandedAd;
    /**
     * Starts at LOADING, so ready and error events of the main page are acted on only once per
     * load.
     */
    private MraidState state = MraidState.LOADING;
    private PlacementType placementType = PlacementType.INLINE;
    private Activity activity;
    private OrientationProperties orientationProperties;
    /**
     * Non-null exactly while resized: the web view's layout before the first resize, saved with
     * the two close settings below so that repeated resizes keep the originals.
     */
    private ViewGroup.LayoutParams defaultLayoutParams;
    private int defaultCloseGravity;
    private boolean defaultCloseEnabled;

    /**
     * onReady and onError compare the sender with bridge and expandedBridge, so a late event from
     * a page that was already replaced matches neither and is ignored.
     */
    private final MraidBridge.Listener bridgeListener = new MraidBridge.Listener() {

        @Override
        void onReady(MraidBridge mraidBridge) {
            // The state check makes a second ready event from the main page do nothing once it has
            // left LOADING.
            if (mraidBridge == bridge && state == MraidState.LOADING) {
                start(mraidBridge, MraidState.DEFAULT);
                notifyLoaded(getAdData());
            } else if (mraidBridge == expandedBridge) {
                start(mraidBridge, MraidState.EXPANDED);
            }
        }

        @Override
        void onError(MraidBridge mraidBridge, AdError error) {
            if (mraidBridge == bridge && state == MraidState.LOADING) {
                notifyError(error);
            } else if (mraidBridge == expandedBridge && expandedAd != null) {
                expandedAd.dismiss();
            }
        }

        @Override
        void onClose() {
            close();
        }

        @Override
        void onResize(int width, int height, int offsetX, int offsetY, @NonNull ClosePosition closePos,
                      boolean allowOffscreen) throws MraidException {
            resize(width, height, offsetX, offsetY, closePos, allowOffscreen);
        }

        @Override
        void onExpand(String url, boolean useCustomClose) throws MraidException {
            expand(url, useCustomClose);
        }

        @Override
        void onCustomClose(boolean useCustomClose) {
            // While expanded the flag controls the full-screen close control. Otherwise only an
            // interstitial reacts, turning off the view's close button when the ad draws its own,
            // and an inline ad ignores the flag.
            if (expandedAd != null) {
                expandedAd.setUseCustomClose(useCustomClose);
            } else if (placementType == PlacementType.INTERSTITIAL && getView() != null) {
                getView().setCloseEnabled(!useCustomClose);
            }
        }

        @Override
        void onOpen(String url) throws MraidException {
            // A false result from startClickActivity becomes an MraidException that is thrown back
            // to the bridge.
            if (!startClickActivity(getAdData(), ClickTarget.resolve(getAdData(), url))) {
                throw new MraidException("Cannot open " + url);
            }
        }

        @Override
        void onOrientation(OrientationProperties properties) throws MraidException {
            // Stored even when nothing is full screen yet, so a later expand or onActivitySet
            // applies it.
            orientationProperties = properties;
            applyOrientation();
        }

        @Override
        void onPlayVideo(String uri) throws MraidException {
            if (!startClickActivity(getAdData(), ClickTarget.of(uri))) {
                throw new MraidException("Cannot play " + uri);
            }
        }

        @Override
        void onStorePicture(String uri) throws MraidException {
            if (!AdActivity.startActivityToStorePicture(requireContext(), uri)) {
                throw new MraidException("Missing picture uri");
            }
        }

        @Override
        void onCreateCalendarEvent(Map<String, Object> properties) throws MraidException {
            throw new MraidException("createCalendarEvent is not supported");
        }
    };

    public MraidController(AdContentView view) {
        super(view);
    }

    @Override
    protected void onLoad(@NonNull AdContentView view, @NonNull AdModel ad) {
        // Tears down any earlier page, expand and resize first, so at most one main bridge exists
        // at a time.
        destroyBridges();
        state = MraidState.LOADING;
        // Full-screen ad types count as interstitial; that placement forbids resize and expand and
        // lets the ad control the close button.
        placementType = ad.getAdType().isFullScreen() ? PlacementType.INTERSTITIAL : PlacementType.INLINE;
        bridge = new MraidBridge(view.getContext());
        bridge.setListener(bridgeListener);
        // Like a plain display ad: a full-screen ad fills the view, any other has its type's size.
        bridge.loadAd(ad);
        bridge.attachView(view, placementType == PlacementType.INLINE);
    }

    /**
     * Tells a page that has loaded where and how it is shown, then fires its ready event.
     */
    private void start(MraidBridge mraidBridge, MraidState mraidState) {
        Context context = mraidBridge.getWebView().getContext();
        HashMap<MraidFeature, Boolean> supports = new HashMap<MraidFeature, Boolean>();
        // sms and tel are reported only when some installed activity handles a VIEW intent for
        // that scheme.
        supports.put(MraidFeature.SMS, canView(context, "sms:"));
        supports.put(MraidFeature.TEL, canView(context, "tel:"));
        supports.put(MraidFeature.CALENDAR, false);
        supports.put(MraidFeature.STORE_PICTURE, true);
        supports.put(MraidFeature.INLINE_VIDEO, true);
        mraidBridge.setPlacementType(placementType);
        mraidBridge.setSupports(supports);
        state = mraidState;
        mraidBridge.setState(mraidState);
        mraidBridge.updateDimensions(getScreenState(mraidBridge));
        // Parsed as (view shown) or (expanded page): an expanded page is always viewable, while
        // the main page is viewable only when its AdContentView is shown.
        mraidBridge.setViewable(getView() != null && getView().isShown() || mraidBridge == expandedBridge);
        mraidBridge.fireReady();
    }

    private static boolean canView(Context context, String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).resolveActivity(context.getPackageManager()) != null;
    }

    private Context requireContext() throws MraidException {
        Context context = getContext();
        if (context == null) {
            throw new MraidException("The ad view is gone");
        }
        return context;
    }

    private void setState(MraidState mraidState) {
        state = mraidState;
        // Both pages get the same state and dimensions; the array skips a null expandedBridge and
        // a bridge without a web view.
        for (MraidBridge b : new MraidBridge[]{bridge, expandedBridge}) {
            if (b != null && b.getWebView() != null) {
                b.setState(mraidState);
                b.updateDimensions(getScreenState(b));
            }
        }
    }

    /**
     * In dp: the screen, the ad's web view (current position) and its AdContentView (default
     * position).
     */
    private ScreenState getScreenState(MraidBridge mraidBridge) {
        View webView = mraidBridge.getWebView();
        // When there is no AdContentView, the web view's own rect is used as the default position.
        View view = getView() != null ? getView() : webView;
        DisplayMetrics metrics = webView.getContext().getResources().getDisplayMetrics();
        // Screen size and max size are the same rect, the whole display from the origin: 1080x1920
        // px at density 3 gives 360x640 dp.
        Rect screen = new Rect(0, 0, toDp(metrics.widthPixels), toDp(metrics.heightPixels));
        return new ScreenState(screen, screen, getRectOnScreen(webView), getRectOnScreen(view));
    }

    private Rect getRectOnScreen(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new Rect(toDp(location[0]), toDp(location[1]),
                toDp(location[0] + v.getWidth()), toDp(location[1] + v.getHeight()));
    }

    private int toDp(int px) {
        Context context = getContext();
        // Without a context the pixel value comes back unconverted; the cast truncates, so 1081 px
        // at density 3 gives 360 dp.
        return context == null ? px : (int) (px / OrientationUtils.getDensity(context));
    }

    private int toPx(int dp) throws MraidException {
        return (int) (dp * OrientationUtils.getDensity(requireContext()));
    }

    /**
     * Closing a hidden or loading ad does nothing.
     */
    private void close() {
        AdContentView view = getView();
        // Each state closes one level: EXPANDED and RESIZED go back to DEFAULT, and DEFAULT goes
        // to HIDDEN. Only that last step hides the view and reports onAdClosed.
        if (state == MraidState.EXPANDED && expandedAd != null) {
            // The end of the full-screen activity brings the ad back (onExpandedAdClosed).
            expandedAd.dismiss();
        } else if (state == MraidState.RESIZED) {
            restoreDefaultSize();
            setState(MraidState.DEFAULT);
        } else if (state == MraidState.DEFAULT && view != null) {
            view.setVisibility(View.GONE);
            setState(MraidState.HIDDEN);
            notifyClosed();
        }
    }

    /**
     * Sizes the web view to width x height dp at the offset from the top left corner of its
     * AdContentView (the default position), which no longer clips it; its close region goes where
     * the ad asked.
     */
    private void resize(int width, int height, int offsetX, int offsetY, ClosePosition closePos,
                        boolean allowOffscreen) throws MraidException {
        AdContentView view = getView();
        if (placementType == PlacementType.INTERSTITIAL) {
            throw new MraidException("An interstitial ad cannot resize");
        } else if (state != MraidState.DEFAULT && state != MraidState.RESIZED || view == null) {
            throw new MraidException("The ad cannot resize in state " + state);
        }
        // Offsets are in dp from the view's on-screen rect: a view at (0,100) with offset (10,20)
        // and size 300x250 gives the rect (10,120)-(310,370).
        Rect origin = getRectOnScreen(view);
        Rect resized = new Rect(origin.left + offsetX, origin.top + offsetY,
                origin.left + offsetX + width, origin.top + offsetY + height);
        // With allowOffscreen false, the whole resized rect must lie inside the screen rect;
        // otherwise the resize fails before anything has changed.
        if (!allowOffscreen && !getScreenState(bridge).getScreenSize().contains(resized)) {
            throw new MraidException("The resized ad would not fit on the screen");
        }
        View webView = bridge.getWebView();
        // The sizes go back to px for layout, and the top-left margins place the web view at the
        // offset inside its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toPx(width), toPx(height), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = toPx(offsetX);
        params.topMargin = toPx(offsetY);
        // Saved only on the first resize, so a resize made from RESIZED keeps the pre-resize
        // values for restoreDefaultSize.
        if (defaultLayoutParams == null) {
            defaultLayoutParams = webView.getLayoutParams();
            defaultCloseGravity = view.getCloseButtonGravity();
            defaultCloseEnabled = view.isCloseEnabled();
        }
        webView.setLayoutParams(params);
        // Clipping is turned off so a web view larger than its AdContentView, or offset beyond it,
        // stays visible.
        view.setClipChildren(false);
        view.setCloseButtonGravity(closePos.getGravity());
        view.setCloseEnabled(true);
        setState(MraidState.RESIZED);
    }

    private void restoreDefaultSize() {
        if (defaultLayoutParams != null && bridge != null && bridge.getWebView() != null) {
            bridge.getWebView().setLayoutParams(defaultLayoutParams);
            defaultLayoutParams = null;
            if (getView() != null) {
                getView().setCloseButtonGravity(defaultCloseGravity);
                getView().setCloseEnabled(defaultCloseEnabled);
            }
        }
    }

    /**
     * With no URL the ad's own web view goes full screen; with one, that page does.
     */
    private void expand(String url, boolean useCustomClose) throws MraidException {
        if (placementType == PlacementType.INTERSTITIAL) {
            throw new MraidException("An interstitial ad cannot expand");
        } else if (state != MraidState.DEFAULT && state != MraidState.RESIZED) {
            throw new MraidException("The ad cannot expand in state " + state);
        }
        Context context = requireContext();
        restoreDefaultSize();
        View content;
        if (url == null) {
            content = bridge.getWebView();
            // The web view leaves its AdContentView so AdActivity can add it to its own layout;
            // onExpandedAdClosed attaches it again.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
        } else {
            expandedBridge = new MraidBridge(context);
            expandedBridge.setListener(bridgeListener);
            expandedBridge.openUrl(url);
            content = expandedBridge.getWebView();
        }
        expandedAd = new ExpandedAd(content, useCustomClose, new Runnable() {
            @Override
            public void run() {
                onExpandedAdClosed();
            }
        });
        // Runs after expandedAd is set, so a stored orientation goes to the expanded ad and not to
        // the interstitial's activity.
        applyOrientation();
        AdActivity.startActivityToShowExpandedAd(context, expandedAd);
        setState(MraidState.EXPANDED);
        notifyShown();
    }

    private void onExpandedAdClosed() {
        if (expandedAd == null) {
            // Closed by destroyBridges: the bridges are gone or new.
            return;
        }
        expandedAd = null;
        // A URL expand destroys its own page; an inline expand puts the main web view back into
        // the AdContentView.
        if (expandedBridge != null) {
            expandedBridge.destroy();
            expandedBridge = null;
        } else if (bridge != null) {
            bridge.attachView(getView(), placementType == PlacementType.INLINE);
        }
        if (bridge != null) {
            setState(MraidState.DEFAULT);
            notifyDismissed();
        }
    }

    /**
     * The orientation the ad asked for holds for the activity that shows it full screen: the
     * interstitial's or the expanded ad's.
     */
    private void applyOrientation() throws MraidException {
        if (orientationProperties == null) {
            return;
        }
        int requested = orientationProperties.toRequestedOrientation(OrientationUtils.getOrientation(requireContext()));
        // An expand takes precedence over the interstitial's activity; an inline ad with no expand
        // applies nothing.
        if (expandedAd != null) {
            expandedAd.setRequestedOrientation(requested);
        } else if (placementType == PlacementType.INTERSTITIAL && activity != null) {
            activity.setRequestedOrientation(requested);
        }
    }

    private void destroyBridges() {
        restoreDefaultSize();
        // expandedAd is nulled before dismiss, so the resulting onExpandedAdClosed returns early
        // instead of reattaching a web view that is about to be destroyed.
        ExpandedAd closing = expandedAd;
        expandedAd = null;
        if (closing != null) {
            closing.dismiss();
        }
        for (MraidBridge b : new MraidBridge[]{bridge, expandedBridge}) {
            if (b != null && b.getWebView() != null) {
                View webView = b.getWebView();
                // Detached before destroy, including a main web view that sits in AdActivity's
                // layout after an inline expand.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                b.destroy();
            }
        }
        bridge = null;
        expandedBridge = null;
        // Cleared here too, because restoreDefaultSize leaves it set when there was no web view to
        // restore into.
        defaultLayoutParams = null;
    }

    @Override
    public void onActivitySet(Activity activity) {
        this.activity = activity;
        try {
            applyOrientation();
        } catch (MraidException e) {
            // No context: nothing is shown any more.
        }
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        // Ignored while loading, since start sets viewability itself when the page is ready; only
        // the main page is told.
        if (bridge != null && state != MraidState.LOADING) {
            bridge.setViewable(isVisible);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (state != MraidState.LOADING) {
            setState(state);
        }
    }

    @Override
    public void onPause(boolean multiWindow) {
        if (bridge != null) {
            bridge.pause();
        }
    }

    @Override
    public void onResume() {
        if (bridge != null) {
            bridge.resume();
        }
    }

    @Override
    public void onDestroy() {
        destroyBridges();
    }
}
