/*
 * A FrameLayout that owns a round, semi-transparent close button and turns view callbacks into
 * three subclass hooks. init builds the button once and adds it as the first child, and
 * onViewAdded then raises it above every later child so content never covers it.
 * onConfigurationChanged compares against the orientation captured at construction.
 * onVisibilityChanged and onWindowVisibilityChanged both feed updateVisible, which calls
 * onVisibleChanged only when the combined state actually flips.
 */
package in.ubee.api.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout that may show a close button at a given gravity, kept above the other children, with
 * hooks for the close button and for orientation and visibility changes: onVisibleChanged is
 * called whenever the layout becomes shown (on a window not reported hidden) or stops being so.
 */
public class CloseableLayout extends FrameLayout {

    private static final int CLOSE_BUTTON_SIZE_DP = 30;

    private boolean closeEnabled;
    private int closeButtonGravity = Gravity.TOP | Gravity.RIGHT;
    private View closeButton;
    /**
     * The last value passed to onVisibleChanged. It starts false, so the first time the layout is
     * shown the hook fires with true.
     */
    private boolean visible;
    /**
     * Assumed visible until onWindowVisibilityChanged reports otherwise.
     */
    private boolean windowVisible = true;
    private int orientation;

    public CloseableLayout(Context context) {
        super(context);
        init(context);
    }

    public CloseableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloseableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public CloseableLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        orientation = context.getResources().getConfiguration().orientation;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // An alpha of 0xB3 over black gives a dark oval that is about 70% opaque.
        shape.setColor(Color.argb(0xB3, 0, 0, 0));
        closeButton = new View(context);
        closeButton.setBackgroundDrawable(shape);
        closeButton.setContentDescription("Close");
        // Hidden until setCloseEnabled(true), which matches closeEnabled's default of false.
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        // Converts 30 dp to pixels. At density 2.0 the button is 60 by 60 pixels, and the cast
        // truncates any fraction.
        int size = (int) (CLOSE_BUTTON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        // Adds the button with the gravity current at construction; setCloseButtonGravity later
        // edits these same layout params. onViewAdded skips raising it here because the child is
        // closeButton itself.
        addView(closeButton, new LayoutParams(size, size, closeButtonGravity));
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
        closeButton.setVisibility(closeEnabled ? VISIBLE : GONE);
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void setCloseButtonGravity(int closeButtonGravity) {
        this.closeButtonGravity = closeButtonGravity;
        ((LayoutParams) closeButton.getLayoutParams()).gravity = closeButtonGravity;
        // The gravity was changed in place on the existing params, so requestLayout is needed for
        // the button to move.
        closeButton.requestLayout();
    }

    public int getCloseButtonGravity() {
        return closeButtonGravity;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The null check covers calls made before init has created the button.
        if (closeButton != null && child != closeButton) {
            closeButton.bringToFront();
        }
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

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change reaches the hook. Other configuration changes pass
        // through without calling it.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            onOrientationChanged(orientation);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == VISIBLE;
        updateVisible();
    }

    private void updateVisible() {
        // isShown requires this view and all its ancestors to be visible and attached, and
        // windowVisible adds the window's own state. For example, the window going GONE makes
        // nowVisible false and fires onVisibleChanged(false) exactly once.
        boolean nowVisible = isShown() && windowVisible;
        if (nowVisible != visible) {
            visible = nowVisible;
            onVisibleChanged(nowVisible);
        }
    }
}
