package in.ubee.api.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A layout that may show a close button at a given gravity, with hooks for the close button and
 * for orientation and visibility changes. The button and the calls into these hooks come with the
 * ad views ([ubee-banner]).
 */
public class CloseableLayout extends FrameLayout {

    private boolean closeEnabled;
    private int closeButtonGravity = Gravity.TOP | Gravity.RIGHT;

    public CloseableLayout(Context context) {
        super(context);
    }

    public CloseableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public CloseableLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void setCloseButtonGravity(int closeButtonGravity) {
        this.closeButtonGravity = closeButtonGravity;
    }

    public int getCloseButtonGravity() {
        return closeButtonGravity;
    }

    /**
     * Called when the close button is hit.
     */
    protected void onClose() {
    }

    protected void onOrientationChanged(int orientation) {
    }

    protected void onVisibleChanged(boolean visible) {
    }
}
