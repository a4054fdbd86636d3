/*
 * Holds the display options for notification ads as plain mutable settings, each with a getter and
 * a setter.
 */
package in.ubee.api.ads.notification;

/**
 * How notification ads are shown: their small icon, and whether they play a sound and vibrate.
 * Handed to {@code Ubee.setNotificationAdRequest}.
 */
public class NotificationAdRequest {

    /**
     * Uses the platform's default app icon until the app sets its own. Sound and vibration stay
     * off unless they are enabled.
     */
    private int notificationIconResourceId = android.R.drawable.sym_def_app_icon;
    private boolean soundEnabled;
    private boolean vibrationEnabled;

    public int getNotificationIconResourceId() {
        return notificationIconResourceId;
    }

    public void setNotificationIconResourceId(int notificationIconResourceId) {
        this.notificationIconResourceId = notificationIconResourceId;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }
}
