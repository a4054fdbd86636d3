package in.ubee.private_;

import android.content.Context;

import in.ubee.resources.exception.UbeeException;

/**
 * Runs the server requests.
 */
public final class RequestExecutor {

    private RequestExecutor() {
    }

    public static <T> T execute(ResponseRequestTask<T> task) throws UbeeException {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static <T> HttpOperation executeAsync(ResponseRequestTask<T> task, ResultCallback2<T> callback) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static <T> HttpOperation executeAsync(ResponseRequestTask<T> task, ResultCallback2<T> callback,
                                                 Object tag, int timeoutSeconds) {
        throw new UnsupportedOperationException("[ubee-http]");
    }

    public static Authenticator<?> getAuthenticator(Context context, AdsConfig config) {
        throw new UnsupportedOperationException("[ubee-http]");
    }
}
