/*
 * Keeps notification settings in one private SharedPreferences file, read and written through
 * static accessors that NotificationAdManager uses. Setters write with apply(), which updates the
 * in-memory values at once and saves to disk in the background, so a getter called right after
 * sees the new value. Unset values fall back to defaults: notifications, sound and vibration are
 * off, and the icon is the system default app icon.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to manage notification preferences
 */
public final class NotificationPreferences {

  static int getIconResourceId(Context context) {
    return getPreferences(context).getInt("in.ubee.api.notification.resource_id",
            android.R.drawable.sym_def_app_icon);
  }

  static void setIconResourceId(Context context, int iconResourceId) {
    getPreferences(context)
    .edit()
    .putInt("in.ubee.api.notification.resource_id", iconResourceId)
    .apply();
  }

  static void setLastReceivedTimestamp(Context context, long timestamp) {
    getPreferences(context)
    .edit()
    .putLong("in.ubee.api.notification.last_received_timestamp",
            timestamp).apply();
  }

  /**
   * This is the only public setter, and its key lacks the prefix the other keys share. Renaming
   * any key makes its stored value fall back to the default.
   */
  public static void setEnabled(Context context, boolean enabled) {
    getPreferences(context)
    .edit()
    .putBoolean("notification_enabled", enabled)
    .apply();
  }

  static void setSoundEnabled(Context context, boolean enabled) {
    getPreferences(context)
    .edit()
    .putBoolean("in.ubee.api.notification.sound_enabled", enabled)
    .apply();
  }

  static boolean isEnabled(Context context) {
    return getPreferences(context).getBoolean("notification_enabled",
            false);
  }

  static void setVibrationEnabled(Context context,
                                  boolean enabled) {
    getPreferences(context).edit().putBoolean("in.ubee.api.notification.vibration_enabled", enabled).apply();
  }

  static boolean isSoundEnabled(Context context) {
    return getPreferences(context).getBoolean("in.ubee.api.notification.sound_enabled",
            false);
  }

  static boolean isVibrationEnabled(Context context) {
    return getPreferences(context).getBoolean("in.ubee.api.notification.vibration_enabled",
            false);
  }

  /**
   * Every accessor goes through this one file name. MODE_PRIVATE limits access to this app's own
   * user ID.
   */
  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("in.ubee.api.notification.NotificationConfig",
            Context.MODE_PRIVATE);
  }
}
