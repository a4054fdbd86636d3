/*
 * Holds two shared, mutable log levels, both starting at 0, that other code reads and sets
 * directly.
 */
package in.ubee.private_;

/**
 * Log levels: what is uploaded and what is written to the console.
 */
public final class LogConfig {

    public static int uploadLevel = 0;
    public static int consoleLevel = 0;

    private LogConfig() {
    }
}
