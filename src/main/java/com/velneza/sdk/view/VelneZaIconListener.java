/*
 * VelneZaWebView calls onIconMaximized only on listeners of this type.
 */
package com.velneza.sdk.view;

/**
 * Events of the icon ad, with the icon's video being maximized.
 */
public interface VelneZaIconListener extends VelneZaAdViewListener {
    void onIconMaximized();
}
