package com.velneza.sdk.mraid;

import android.support.annotation.NonNull;

import com.velneza.sdk.common.AdType;

/**
 * Commands the ad sends as URI hosts. Matching is exact and case-sensitive, unlike the lookups in
 * the common enums.
 */
public enum MraidJavascriptCommand {

    /**
     * The command to close the ad.
     */
    CLOSE("close"),

    /**
     * The comand to open a clickthrough URL.
     */
    OPEN("open") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return true;
        }
    },
    /**
     * The command to mute the clip.
     */
    VIDEO_MUTE("videoMute") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return false;
        }
    },
    /**
     * The command to unmute the clip.
     */
    VIDEO_UNMUTE("videoUnmute") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return false;
        }
    },

    /**
     * The command to indicate that the video has ended rendering
     */
    VIDEO_ENDED("videoEnded") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return false;
        }
    },

    /**
     * The command to indicate that the video has been maximized
     */
    VIDEO_MAXIMIZED("videoMaximized") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return false;
        }
    },

    /**
     * The command to indicate that the video has been minimized
     */
    VIDEO_MINIMIZED("videoMinimized") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return false;
        }
    },

    /**
     * The command to indicate that the video has been started from an icon click
     */
    ICON_VIDEO_PLAY("iconVideoPlay") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return false;
        }
    },

    /**
     * The command to indicate that the video has been replayed
     */
    VIDEO_REPLAYED("videoReplayed") {
        @Override
        boolean requiresClick(@NonNull AdType adType) {
            return false;
        }
    },


    /**
     * The fallback state for all non-conforming commands.
     */
    UNSPECIFIED("");

    @NonNull
    private final String mJavascriptString;

    MraidJavascriptCommand(String javascriptString) {
        mJavascriptString = javascriptString;
    }

    public String toJavascriptString() {
        return mJavascriptString;
    }

    @NonNull
    public static MraidJavascriptCommand fromJavascriptString(@NonNull String string) {
        for (MraidJavascriptCommand command : values()) {
            if (command.mJavascriptString.equals(string)) {
                return command;
            }
        }

        return UNSPECIFIED;
    }

    /**
     * Only OPEN returns true, and no constant looks at adType.
     */
    boolean requiresClick(@NonNull AdType adType) {
        return false;
    }
}
