/*
 * A CloseableLayout that hosts one ad at a time and hands rendering and lifecycle events to a
 * single AdViewController stored in mAdViewController. Layout attributes may request an ad type
 * and close-button settings, and a native request creates a NativeController up front. loadFrom
 * chooses the controller from the loaded ad's own type: MRAID display, plain display or native. It
 * reuses the current controller when its class already matches and destroys it otherwise. Attach,
 * detach, visibility, orientation, close, pause, resume and activity changes are forwarded to the
 * controller, and each forward does nothing while no controller exists.
 */
package in.ubee.api.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import in.ubee.android.R;
import in.ubee.api.Ubee;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.mraid.MraidController;
import in.ubee.api.ads.views.CloseableLayout;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdData;
import in.ubee.api.models.AdModel;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.DisplayController;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.Logger;
import in.ubee.private_.LogTags;
import in.ubee.private_.NativeController;

/**
 * This class will create a view to hold the advertisement.
 */
public class AdContentView extends CloseableLayout {

    /**
     * Tag used when the AdData overload of loadFrom reports a failure.
     */
    private static final String TAG = LogTags.tagFor(AdContentView.class);
    
    //================================| Internal members |================================//
    private AdViewController mAdViewController;
    /**
     * Requested type from the ubAdType attribute or setType; it may stay null. Only init consults
     * it, and loading uses the ad's own type instead.
     */
    private AdType mRequestedType;
    
    //============================| Lifecycle implementation |============================//
    public AdContentView(Context context) {
        super(context);
        // NO-OP: this was called programmatically, so do not apply any attributes
        // default closeable layout values should be used
        init(context, null);
    }

    public AdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * This constructor calls a four-argument super constructor that exists only on newer API
     * levels; the NewApi lint check is suppressed rather than guarded here.
     */
    @SuppressLint("NewApi")
    public AdContentView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Attributes are read only when inflated from XML, so the one-argument constructor keeps every
     * CloseableLayout default and no requested type.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.ubBaseAdView);

            // -1 marks an absent attribute, leaving mRequestedType null; any other value is mapped
            // through AdType.getByAttr.
            int requestedTypeId = typed.getInt(
                    R.styleable.ubBaseAdView_ubAdType,
                    -1
            );

            if (requestedTypeId != -1) {
                mRequestedType = AdType.getByAttr(requestedTypeId);
            }

            // The current value is used as the default, so an absent attribute leaves the close
            // setting unchanged.
            setCloseEnabled(typed.getBoolean(
                    R.styleable.ubBaseAdView_ubCloseEnabled,
                    isCloseEnabled()
            ));

            setCloseButtonGravity(typed.getInt(
                    R.styleable.ubBaseAdView_ubCloseButtonGravity,
                    // Default values are the current values
                    getCloseButtonGravity()
            ));

            // The TypedArray is recycled only after the last read, because it must not be used
            // after recycling.
            typed.recycle();
        }

        // Only a native request creates a controller at construction, and that controller receives
        // the XML attributes. Display controllers are created on the first load.
        if (mRequestedType != null && mRequestedType.isNative()) {
            mAdViewController = new NativeController(this, attrs);
        }
    }

    //========================| Internal Advertisement Loading |========================//

    private void loadFromAdvertisement(AdData ad, @NonNull AdViewController.Listener listener) {
        // Display ads are cast to AdModel and native ads to NativeAd. A mismatched class throws
        // ClassCastException, and a null ad throws NullPointerException; both are caught by
        // loadFrom. A type that is neither display nor native notifies nothing.
        AdType adType = ad.getAdType();
        if (adType.isDisplay()) {
            loadFromDisplayAd((AdModel) ad, listener);
        } else if (adType.isNative()) {
            loadFromNativeAd((NativeAd) ad, listener);
        }
    }

    private void loadFromDisplayAd(AdModel ad, @NonNull AdViewController.Listener listener) {
        // MRAID and plain display ads need different controller classes, so the same three-way
        // reuse-or-replace check is repeated for each.
        if (ad.isMraid()) {

            final MraidController controller;

            if (mAdViewController == null) {
                controller = new MraidController(this);
            } else if (mAdViewController instanceof MraidController) {
                controller = (MraidController) mAdViewController;
            } else {
                // The old controller is destroyed before a new one replaces it, so its resources
                // are released. mAdViewController is assigned only after load returns.
                mAdViewController.onDestroy();
                controller = new MraidController(this);
            }

            controller.load(ad, listener);
            mAdViewController = controller;
        } else {

            final DisplayController controller;

            if (mAdViewController == null) {
                controller = new DisplayController(this);
            } else if (mAdViewController instanceof DisplayController) {
                controller = (DisplayController) mAdViewController;
            } else {
                mAdViewController.onDestroy();
                controller = new DisplayController(this);
            }

            controller.load(ad, listener);
            mAdViewController = controller;
        }
    }

    /**
     * Native controllers created here get null attributes, unlike the one created in init from the
     * XML attributes.
     */
    private void loadFromNativeAd(NativeAd ad, @NonNull AdViewController.Listener listener) {

        final NativeController controller;

        if (mAdViewController == null) {
            controller = new NativeController(this, null);
        } else if (mAdViewController instanceof NativeController) {
            controller = (NativeController) mAdViewController;
        } else {
            mAdViewController.onDestroy();
            controller = new NativeController(this, null);
        }

        controller.load(ad, listener);
        mAdViewController = controller;
    }

    /**
     * Destroys the current controller but leaves mAdViewController set; nothing happens if no
     * controller was ever created.
     */
    public void destroy() {
        if (mAdViewController != null) {
            mAdViewController.onDestroy();
        }
    }
    
    //===========================| Multiple Ad Getters/Setters |===========================//

    public final AdType getType() {
        return mRequestedType;
    }

    /**
     * Only the stored type changes. init has already run, so no controller is created or replaced
     * here.
     */
    public final void setType(AdType type) {
        mRequestedType = type;
    }

    /**
     * Failures on this path are logged and reported to the listener as REQUEST_INVALID. The AdData
     * overload reports through ErrorReporter and uses INTERNAL_ERROR.
     */
    protected void loadFrom(Ad ad, @NonNull AdViewController.Listener listener) {
        try {
            // A null ad throws inside this try, and the failure is reported to the listener as
            // REQUEST_INVALID.
            loadFromAdvertisement(ad.getData(), listener);
        } catch (Throwable e) {
            Logger.error("AdView unsupported content received at loadFrom method", e);
            listener.onAdFailed(AdError.REQUEST_INVALID);
        }
    }

    protected void loadFrom(AdData ad, @NonNull AdViewController.Listener listener) {
        try {
            loadFromAdvertisement(ad, listener);
        } catch (Throwable e) {
            ErrorReporter.report(TAG, e, Ubee.Feature.ADS, true);
            listener.onAdFailed(AdError.INTERNAL_ERROR);
        }
    }
    
    //===========================| Advertisement Lifecycle Management |===========================//
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdViewController != null) {
            mAdViewController.onAttachedChanged(true);
        }
    }

    @Override
    protected final void onClose() {
        // The view is hidden before the listener learns of the close, and the method is final so
        // subclasses cannot change this order.
        setVisibility(GONE);
        if (mAdViewController != null) {
            mAdViewController.notifyClosed();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdViewController != null) {
            mAdViewController.onAttachedChanged(false);
        }
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        if (mAdViewController != null) {
            mAdViewController.onOrientationChanged(orientation);
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (mAdViewController != null) {
            mAdViewController.onVisibleChanged(visible);
        }
    }

    /**
     * The multiWindow flag is passed to the controller unchanged.
     */
    public void pause(boolean multiWindow) {
        if (mAdViewController != null) {
            mAdViewController.onPause(multiWindow);
        }
    }

    public void resume() {
        if (mAdViewController != null) {
            mAdViewController.onResume();
        }
    }

    public void setActivity(Activity activity) {
        if (mAdViewController != null) {
            mAdViewController.onActivitySet(activity);
        }
    }

    //Only Enabled for Native Views

    protected void setChildClickEnabled(boolean childClickEnabled) {
        // This is ignored unless the current controller is a NativeController, including before
        // any ad has loaded.
        if (mAdViewController != null &&
                mAdViewController instanceof NativeController) {
            ((NativeController) mAdViewController).setChildClickEnabled(childClickEnabled);
        }
    }
}
