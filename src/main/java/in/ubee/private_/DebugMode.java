/*
 * One process-wide flag, off until setEnabled(true) is called.
 */
package in.ubee.private_;

/**
 * The SDK's own debug switch (a build setting, not the app's development mode).
 */
public final class DebugMode {

    private static boolean enabled;

    private DebugMode() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
