/*
 * Uploads the saved profile only when it changed. start reads the profile through UserProfile and
 * turns it into JSON text. It compares that text with the text recorded in the same preferences
 * file after the last successful upload, and calls AdServiceRequests.uploadProfile when they
 * differ. The record is written only on success, so a failed upload is tried again on the next
 * start. The callback may be null.
 */
package in.ubee.api.profile;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.ads.core.AdServiceRequests;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.ResultCallback;
import in.ubee.resources.exception.UbeeException;

/**
 * Keeps the user's profile in step with the server (the USER_DATA feature).
 */
public final class UserProfileSync {

    private static final String PREFS = "in.ubee.api.user_profile";
    private static final String UPLOADED = "uploaded_profile";

    private UserProfileSync() {
    }

    /**
     * Uploads the saved profile when it differs from the one last uploaded.
     */
    public static void start(Context context, final ResultCallback<Void> callback) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        UserProfile saved = UserProfile.getSavedProfile(context);
        final String profile;
        try {
            // Parsing and printing here gives the same form that is later stored as the uploaded
            // text, so an unchanged profile compares equal.
            profile = saved == null ? null : saved.parseToJSON().toString();
        } catch (InvalidMappingException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }
        // Nothing saved, or text equal to the last upload, counts as success without any request.
        if (profile == null || profile.equals(prefs.getString(UPLOADED, null))) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        AdServiceRequests.uploadProfile(context, new ProfileUpdate(IntentResolver.getDeviceId(context), profile),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        prefs.edit().putString(UPLOADED, profile).apply();
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(UbeeException e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }
}
