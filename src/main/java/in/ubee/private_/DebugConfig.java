/*
 * Global switches, all off by default, telling the HTTP code whether to log requests, responses
 * and errors. Each is set and read on its own.
 */
package in.ubee.private_;

/**
 * Which HTTP exchanges the SDK writes to the log.
 */
public final class DebugConfig {

    private static boolean logRequests;
    private static boolean logResponses;
    private static boolean logErrors;

    private DebugConfig() {
    }

    public static void setLogRequests(boolean enabled) {
        logRequests = enabled;
    }

    public static void setLogResponses(boolean enabled) {
        logResponses = enabled;
    }

    public static void setLogErrors(boolean enabled) {
        logErrors = enabled;
    }

    public static boolean isLogRequests() {
        return logRequests;
    }

    public static boolean isLogResponses() {
        return logResponses;
    }

    public static boolean isLogErrors() {
        return logErrors;
    }
}
