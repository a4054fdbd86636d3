/*
 * Activity base for full-screen ads, with helpers that measure the navigation bar and hide or
 * restore the system bars according to the platform level. The bar size is the gap between the
 * display's real size and the usable size the window manager reports. On older platforms
 * hideStatusBar records the prior fullscreen state and restoreStatusBar reads that record, so
 * hideStatusBar must run first.
 */
package com.velneza.sdk.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseAdActivity extends FragmentActivity
{

    private Boolean statusBarVisible;

    /**
     * height of the soft buttons bar, or 0 if there is none
     */
    @SuppressLint("NewApi")
    protected int getSoftButtonsBarHeight()
    {

        // getRealMetrics needs API 17, so below that the method reports 0. Example: a real height
        // of 1920 px and a usable height of 1794 px give 126 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return (realHeight - usableHeight);
        }
        return 0;
    }

    /**
     * width of the soft buttons bar, or 0 if there is none
     */
    @SuppressLint("NewApi")
    protected int getSoftButtonsBarWidth()
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableWidth = metrics.widthPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realWidth = metrics.widthPixels;
            // A navigation bar placed at the side of the screen shows up here as a width gap.
            if (realWidth > usableWidth)
                return (realWidth - usableWidth);
        }
        return 0;
    }

    protected void hideSoftKeys()
    {
        // Runs only from API 17, one level above JELLY_BEAN; older platforms keep their navigation
        // keys.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    protected void hideStatusBar()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            // Records whether the window was not already fullscreen, so restoreStatusBar clears
            // the flag only when this class set it. requestWindowFeature below must run before the
            // content view is set.
            statusBarVisible = (getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    protected void restoreStatusBar()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            // Only the older path is undone here; the immersive flags set on newer platforms are
            // left in place.
            if (statusBarVisible)
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DITHER);
            }
        }
    }
}
