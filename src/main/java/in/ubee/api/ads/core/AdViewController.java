package in.ubee.api.ads.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.models.AdData;

import java.lang.ref.WeakReference;

/**
 * Base class for the controllers that display advertisements in an {@link AdContentView}
 * and dispatch their events to a {@link Listener}.
 */
public abstract class AdViewController<T extends AdData> {

    /**
     * Listener that will be used to notify current ad's rendered and loading status.
     */
    public interface Listener {

        /**
         * Notifies that the ad click was handed to {@link AdActivity}.
         */
        void onAdShown();

        /**
         * Notifies that an error occured while requesting or rendering the ad.
         *
         * @param error a generic error which describes the problem that occured.
         */
        void onAdFailed(AdError error);

        /**
         * Notifies that the ad object has loaded to memory.
         * @param ad the loaded advertisement
         */
        void onAdLoaded(AdData ad);

        /**
         * Notifies that the ad view is ready to full screen.
         */
        void onAdExpanded();

        /**
         * Notifies that the ad view returned the full screen display.
         */
        void onAdDismissed();

        /**
         * Notifies that the ad view was closed.
         */
        void onAdClosed();

    }

    //================================| Internal members |================================//

    private WeakReference<AdContentView> viewRef;
    private Listener listener;
    private T adData;

    //========================| Lifecycle implementation |========================//

    /**
     * Creates a new controller attached to the given {@link AdContentView}.
     *
     * @param view The ad view used to display the data.
     */
    protected AdViewController(AdContentView view) {
        // The view is held weakly, so this controller does not keep it alive. getView and
        // getContext can therefore return null.
        viewRef = new WeakReference<>(view);
    }

    /**
     * Retrieves the view's context.
     * May be {@code null} if we lost reference to the view object.
     *
     * @return The view's context, if it exists.
     */
    @Nullable
    protected Context getContext() {
        final View v = viewRef.get();
        return (v == null) ? null : v.getContext();
    }

    /**
     * Notifies subclass that device orientation has changed.
     *
     * @param orientation The newly selected orientation.
     */
    public void onOrientationChanged(int orientation) {
        // NO-OP
    }

    public void onActivitySet(Activity activity) {
        // NO-OP
    }

    /**
     * @param error The error that should be reported to listener.
     */
    protected void notifyError(AdError error) {
        // This and the other notify methods do nothing until a load has stored a listener.
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    /**
     * @return The view model to populate with data.
     */
    @Nullable
    protected AdContentView getView() {
        return viewRef.get();
    }

    /**
     * Notifies subclass that the view's visibility has changed.
     *
     * @param isVisible {@code true} if the view is visible, {@code false} otherwise.
     */
    public void onVisibleChanged(boolean isVisible) {
        // NO-OP
    }

    public T getAdData() {
        return adData;
    }

    /**
     * Notifies that the controller's view has been attached or detached from a window.
     *
     * @param attached true when the view is attached, false otherwise
     */
    public void onAttachedChanged(boolean attached) {
        // NO-OP
    }

    /**
     * Notifies that the ad view has been closed.
     */
    protected void notifyClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * Notifies that the ad view is fully visible.
     */
    protected void notifyShown() {
        // Expansion maps to onAdExpanded. onAdShown is reserved for clicks in startClickActivity.
        if (listener != null) {
            listener.onAdExpanded();
        }
    }

    /**
     * Notifies that the ad view is now hidden and not being shown.
     */
    protected void notifyDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    //================================| Life-cycle methods |================================//

    /**
     * Tells the controller to load a given ad data set to its view.
     *
     * @param ad       An advertisement data set.
     * @param listener A listener that should receive notifications of the ad current status.
     */
    public void load(T ad, @NonNull Listener listener) {
        // The load is silently skipped when ad is null or the view is gone. In that case the data
        // and listener are not replaced and nothing is notified.
        AdContentView view = getView();

        if (ad == null || view == null) {
            return;
        }

        // Data and listener are stored before onLoad, so subclasses can notify from inside it.
        adData = ad;
        this.listener = listener;

        onLoad(view, adData);
    }

    /**
     * Tells the controller to load a given ad data set to its view.
     *
     * @param view The ad view to be used as view-model for data.
     * @param ad   An advertisement data set.
     */
    protected abstract void onLoad(@NonNull AdContentView view, @NonNull T ad);

    /**
     * Tells the controller to resume this ad execution.
     */
    public void onResume() {
    }

    /**
     * Tells the controller that any playback should be paused.
     */
    public void onPause(boolean multiWindow) {
    }

    /**
     * Tells the controller that this ad is no longer going to be used, so its resources must be released.
     */
    public void onDestroy() {
    }

    /**
     * Notifies that an ad is ready to be shown.
     * Listeners will be notified for the ad loaded event.
     *
     * @param ad the newly loaded ad
     */
    protected void notifyLoaded(AdData ad) {
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    /**
     * Starts the {@link AdActivity} and initiates an ad click.
     * @param ad The newly clicked ad.
     * @param clickTarget The target for a click, that holds the landing page and deeplink.
     */
    protected boolean startClickActivity(AdData ad, ClickTarget clickTarget) {
        // The context is null if the view has been collected. onAdShown fires only when the
        // activity start reports success.
        Context context = getContext();
        boolean wasAbleToStart = AdActivity.startActivityToManageAdClick(context, ad, clickTarget);
        if (wasAbleToStart && listener != null) {
            listener.onAdShown();
        }
        return wasAbleToStart;
    }
}
