package in.ubee.api.ads.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import in.ubee.api.ads.AdReceiver;
import in.ubee.private_.LogTags;

/**
 * Schedules and cancels the module's broadcasts to AdReceiver. Each alarm is identified by its
 * action together with its request code.
 */
public class GeofenceAlarms {

    private static final String logTag = LogTags.forClass(GeofenceAlarms.class);
    private static final String GEOFENCE_EXPIRATION_INTENT =
            "inlocomedia_qxbkneuicgkethkxenokxe";
    private static final String GEOFENCE_SLEEP_INTENT =
            "inlocomedia_jkbxenxlcgxeukjkqjk";
    private static final String GEOFENCE_POLLING_INTENT =
            "inlocomedia_eutohioeideuoxoke9u";
    private static final String GEOFENCE_MAIN_INTENT =
            "inlocomedia_oeuxanuioeaogiatohexmxqjng";

    /**
     * Create, has and cancel must use the same action and request code to refer to the same
     * PendingIntent. Extras do not take part in that match.
     */
    private static final int EXPIRATION_REQUEST_CODE = 1;
    private static final int SLEEP_REQUEST_CODE = 2;
    private static final int POLLING_REQUEST_CODE = 3;

    private GeofenceAlarms() {}

    /** The main pending intent of the geofencing module. */
    public static PendingIntent createMainIntent(Context context) {
        return createBroadcast(context, GEOFENCE_MAIN_INTENT, 0, null,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The pending intent signalling the geofence expiration. */
    public static PendingIntent createExpirationIntent(Context context) {
        return createBroadcast(context, GEOFENCE_EXPIRATION_INTENT, EXPIRATION_REQUEST_CODE, null,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createSleepIntent(Context context, Bundle extras) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing sleep intent. Because extras do
        // not affect matching, cancelSleep can rebuild the intent with null extras.
        return createBroadcast(context, GEOFENCE_SLEEP_INTENT, SLEEP_REQUEST_CODE, extras,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The pending intent signalling the start of visit polling.
     */
    public static PendingIntent createPollingIntent(Context context) {
        return createBroadcast(context, GEOFENCE_POLLING_INTENT, POLLING_REQUEST_CODE, null,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createBroadcast(Context context, String actionName,
                                                 int requestCode, @Nullable Bundle extras,
                                                 int flags) {
        // The explicit component means only AdReceiver receives these broadcasts.
        final Intent intent = new Intent(context, AdReceiver.class);
        intent.setAction(actionName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Sets an Alarm with an explicit intent directly to the {@link AdReceiver} that manages
     * expiration
     * events for geofences.
     * @param triggerTime When should the alarm be triggered, in milliseconds of wall clock time,
     *                    i.e., uses the System#currentTimeMillis basis.
     */
    static void scheduleExpiration(Context context, long triggerTime) {
        scheduleAlarm(context, triggerTime, createExpirationIntent(context), "Geofence expiration");
    }

    static void scheduleSleep(Context context, long triggerTime, final Bundle extra) {
        scheduleAlarm(context, triggerTime, createSleepIntent(context, extra), "Geofence sleep");
    }

    static void schedulePolling(Context context, long triggerTime) {
        scheduleAlarm(context, triggerTime, createPollingIntent(context), "Geofence polling");
    }

    /**
     * Sets an alarm with an explicit intent directly to the {@link in.ubee.api.ads.AdReceiver}
     * that executes at the given time.
     */
    private static void scheduleAlarm(Context context, long trigger, PendingIntent intent,
                                      String alarmType) {

        // If the trigger happened in the past, the alarm would fire immediately.
        long remainingTime = trigger - System.currentTimeMillis();
        // When the time has already passed, nothing is scheduled and any earlier alarm on the same
        // intent is left as it was. A trigger equal to now is still scheduled.
        if (remainingTime < 0) {
            return;
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting the same PendingIntent
        // again replaces its previous alarm.
        alarm.set(AlarmManager.RTC_WAKEUP, trigger, intent);
    }

    static void cancelExpiration(Context context) {
        // The NO_CREATE check avoids creating a PendingIntent just to cancel it.
        if (hasExpirationIntent(context)) {
            cancelAlarm(context, createExpirationIntent(context), "Geofence expiration");
        }
    }

    static void cancelSleep(Context context) {
        if (hasSleepIntent(context)) {
            cancelAlarm(context, createSleepIntent(context, null), "Geofence sleep");
        }
    }

    static void cancelPolling(Context context) {
        if (hasPollingIntent(context)) {
            cancelAlarm(context, createPollingIntent(context), "Geofence polling");
        }
    }

    /**
     * Cancels a given alarm, according to the request code passed to the {@code PendingIntent}
     * to identify it.
     */
    private static void cancelAlarm(Context context, PendingIntent intent,
                                    String alarmType) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(intent);
        // Cancelling the PendingIntent itself, not only the alarm, makes the has checks report
        // false afterwards.
        intent.cancel();
    }

    /** @return Whether the expiration alarm is currently set. */
    static boolean hasExpirationIntent(Context context) {
        // FLAG_NO_CREATE returns null when no matching intent exists. This reflects whether the
        // PendingIntent exists, and it still exists after its alarm has fired unless it was
        // cancelled.
        return createBroadcast(context, GEOFENCE_EXPIRATION_INTENT, EXPIRATION_REQUEST_CODE, null,
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /** @return Whether the sleep alarm is currently set. */
    static boolean hasSleepIntent(Context context) {
        return createBroadcast(context, GEOFENCE_SLEEP_INTENT, SLEEP_REQUEST_CODE, null,
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /** @return Whether the polling alarm is currently set. */
    static boolean hasPollingIntent(Context context) {
        return createBroadcast(context, GEOFENCE_POLLING_INTENT, POLLING_REQUEST_CODE, null,
                PendingIntent.FLAG_NO_CREATE) != null;
    }
}
