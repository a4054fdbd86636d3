/*
 * Wraps a content view in a CloseableLayout for a full-screen activity and routes every way of
 * closing to one callback. onCreateView attaches the content and remembers the activity. dismiss
 * finishes that activity, or calls onClosed directly when none is showing. onClosed detaches the
 * content and runs the given runnable at most once. Close-button and orientation settings made
 * before the view exists are stored and applied when it is created.
 */
package in.ubee.private_;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.ubee.api.ads.views.CloseableLayout;

/**
 * An MRAID ad expanded to full screen: its content view in a layout with a close button (unless
 * the ad draws its own), shown by AdActivity. The runnable given runs once, when it is closed.
 */
public class ExpandedAd implements InterstitialCallbacks {

    private final View content;
    private final Runnable onClosed;
    private boolean useCustomClose;
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private Activity activity;
    private CloseableLayout layout;
    /**
     * Guards onClosed, which both dismiss and the activity's teardown may reach, so the runnable
     * runs once.
     */
    private boolean closed;

    public ExpandedAd(View content, boolean useCustomClose, Runnable onClosed) {
        this.content = content;
        this.useCustomClose = useCustomClose;
        this.onClosed = onClosed;
    }

    @Override
    public View onCreateView(Activity activity) {
        this.activity = activity;
        // Applies an orientation stored by an earlier setRequestedOrientation call.
        activity.setRequestedOrientation(requestedOrientation);
        layout = new CloseableLayout(activity) {
            @Override
            protected void onClose() {
                dismiss();
            }
        };
        layout.setCloseEnabled(!useCustomClose);
        // A view can have only one parent, so the content is taken from wherever it was shown
        // before it is added here.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        layout.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
        if (layout != null) {
            layout.setCloseEnabled(!useCustomClose);
        }
    }

    /**
     * @param requestedOrientation an ActivityInfo.SCREEN_ORIENTATION_* value for the showing activity
     */
    public void setRequestedOrientation(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
        if (activity != null) {
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Closes the full-screen content: finishes its activity, whose end calls onClosed.
     */
    public void dismiss() {
        if (activity != null) {
            activity.finish();
        } else {
            onClosed();
        }
    }

    @Override
    public void onClosed() {
        if (!closed) {
            closed = true;
            if (layout != null) {
                // Detaching the content leaves it free to be added back to another parent once the
                // full-screen layout is gone.
                layout.removeView(content);
            }
            // With the activity dropped, a later setRequestedOrientation no longer touches the
            // finished screen, and dismiss goes straight to the guarded onClosed.
            activity = null;
            onClosed.run();
        }
    }
}
