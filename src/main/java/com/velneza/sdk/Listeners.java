/*
 * Groups the SDK's view listener interfaces; IconView stores the icon click listener.
 */
package com.velneza.sdk;

/**
 * Listeners of the SDK's views.
 */
public class Listeners {

    /**
     * Told when the user taps the icon ad.
     */
    public interface IconViewListener {
        void onIconViewClick();
    }
}
