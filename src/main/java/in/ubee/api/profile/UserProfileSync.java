package in.ubee.api.profile;

import android.content.Context;

import in.ubee.private_.ResultCallback2;

/**
 * Keeps the user's profile in step with the server (the USER_DATA feature).
 */
public final class UserProfileSync {

    private UserProfileSync() {
    }

    public static void start(Context context, ResultCallback2<Void> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}
