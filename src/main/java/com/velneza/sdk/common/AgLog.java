/*
 * Sends the SDK's log calls through one java.util.logging logger to logcat and, on request, to a
 * text file. The static e, w, i, d, v and c methods post records at SEVERE, WARNING, INFO, CONFIG,
 * FINE and FINEST. The logger drops records below its level and passes the rest to every attached
 * handler. The logcat handler is attached once at class load and stays; logToFile adds a file
 * handler and stopFileLog removes and closes it. Both handlers share one level-to-priority table.
 */
package com.velneza.sdk.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The Class AGLog.
 */
public class AgLog {
    private static final String LOGTAG = "VelneZa";
    private static final Logger LOGGER = Logger.getLogger("com.velneza");
    private static final AgLogHandler LOG_HANDLER = new AgLogHandler();

    static {
        LogManager.getLogManager().addLogger(LOGGER);
        // Attached at class load, so logcat receives records from the first log call on.
        LOGGER.addHandler(LOG_HANDLER);
        // FINE lets v() through but drops c(), which logs at FINEST, until setLogLevel lowers the
        // level.
        LOGGER.setLevel(Level.FINE);
    }

    private AgLog() {
    }

    /**
     * Log to a file.
     */
    public static void logToFile() {
        boolean hasFileHandler = false;
        for (Handler h : LOGGER.getHandlers()) {
            // Scans every attached handler, so repeated calls to this method do not stack file
            // handlers.
            if (h instanceof AgLogHandler.AgFileLogHandler) {
                hasFileHandler = true;
            }
        }

        if (!hasFileHandler) {
            LOGGER.addHandler(new AgLogHandler.AgFileLogHandler());
            // This INFO record also reaches the new handler, so unless the level is above INFO it
            // is the first write and opens the file.
            AgLog.i("Initialized file logger");
        }
    }

    /**
     * Set the current log level.
     *
     * @param looglevel the new log level
     */
    public static void setLogLevel(Level looglevel) {
        // Filtering happens at the logger, so the level applies to logcat and the file alike; for
        // example WARNING silences i(), d() and v().
        LOGGER.setLevel(looglevel);
    }

    /**
     * Stops logging to the file.
     */
    public static void stopFileLog() {
        // Only file handlers are removed, and closed so that their records reach the file. The
        // logcat handler stays attached.
        for (Handler h : LOGGER.getHandlers()) {
            if (h instanceof AgLogHandler.AgFileLogHandler) {
                LOGGER.removeHandler(h);
                h.close();
            }
        }
        // Logged after the removal, so this message reaches logcat only.
        AgLog.i("Stopped file logger`");
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void e(String msg, Throwable stack) {
        LOGGER.log(Level.SEVERE, msg, stack);
    }

    public static void w(String msg) {
        w(msg, null);
    }

    public static void w(String msg, Throwable stack) {
        LOGGER.log(Level.WARNING, msg, stack);
    }

    /**
     * Info level log.
     *
     * @param msg the msg
     */
    public static void i(String msg) {
        i(msg, null);
    }

    public static void i(String msg, Throwable stack) {
        LOGGER.log(Level.INFO, msg, stack);
    }

    public static void d(String msg) {
        d(msg, null);
    }

    public static void d(String msg, Throwable stack) {
        LOGGER.log(Level.CONFIG, msg, stack);
    }

    public static void v(String msg) {
        v(msg, null);
    }

    public static void v(String msg, Throwable stack) {
        LOGGER.log(Level.FINE, msg, stack);
    }

    public static void c(String msg) {
        c(msg, null);
    }

    public static void c(String msg, Throwable stack) {
        LOGGER.log(Level.FINEST, msg, stack);
    }

    /**
     * Sends records to logcat under the VelneZa tag, turning each java.util.logging level into an
     * android.util.Log priority.
     */
    private static final class AgLogHandler extends Handler {
        /**
         * Level-to-logcat priority table shared by both handlers; its seven entries cover each
         * standard level except OFF and ALL.
         */
        private static final Map<Level, Integer> LEVEL_TO_LOG = new HashMap<Level, Integer>(7);

        static {
            // Mapping to log levels.
            LEVEL_TO_LOG.put(Level.FINEST, Log.VERBOSE);
            LEVEL_TO_LOG.put(Level.FINER, Log.VERBOSE);
            LEVEL_TO_LOG.put(Level.FINE, Log.VERBOSE);
            LEVEL_TO_LOG.put(Level.CONFIG, Log.DEBUG);
            LEVEL_TO_LOG.put(Level.INFO, Log.INFO);
            LEVEL_TO_LOG.put(Level.WARNING, Log.WARN);
            LEVEL_TO_LOG.put(Level.SEVERE, Log.ERROR);
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void publish(LogRecord record) {
            if (isLoggable(record)) {
                // Levels absent from the table, such as ALL or a custom level, fall back to
                // VERBOSE.
                int logLevel = Log.VERBOSE;
                if (LEVEL_TO_LOG.containsKey(record.getLevel())) {
                    logLevel = LEVEL_TO_LOG.get(record.getLevel());
                }

                // The raw message is used without parameter formatting; a null message becomes the
                // text "null" followed by a newline.
                String msg = record.getMessage() + "\n";
                final Throwable error = record.getThrown();
                if (error != null) {
                    // Appends the full stack trace after the message line when a throwable was
                    // given.
                    msg += Log.getStackTraceString(error);
                }

                Log.println(logLevel, LOGTAG, msg);
            }
        }

        /**
         * Handler that writes log records to a file on external storage.
         */
        private static final class AgFileLogHandler extends Handler {

            /**
             * The log writer.
             */
            private BufferedWriter mLogWriter = null;

            /**
             * Ensure open file.
             *
             * @return true, if successful
             */
            private Boolean ensureOpenFile() {
                // The unlocked test skips the lock once the writer is open, and the repeat test
                // under the class lock keeps two threads from both opening it.
                if (mLogWriter != null) {
                    return true;
                }
                synchronized (AgFileLogHandler.class) {
                    if (mLogWriter != null) {
                        return true;
                    }

                    // FileWriter without append mode truncates any existing aglog.txt at the
                    // external storage root each time the writer is opened.
                    File logFile = new File(Environment.getExternalStorageDirectory(), "aglog.txt");
                    try {
                        mLogWriter = new BufferedWriter(new FileWriter(logFile));
                    } catch (final Exception e) {
                        // On failure the writer stays null, the error goes to logcat, and the next
                        // publish tries to open again.
                        Log.println(Log.ERROR, LOGTAG, "Failed to open log file: " + e.getMessage());
                    }
                }
                // Returns false only when opening failed, which makes publish drop the record.
                return mLogWriter != null;
            }

            @Override
            public void close() {
                if (mLogWriter != null) {
                    synchronized (AgFileLogHandler.class) {
                        if (mLogWriter != null) {
                            try {
                                mLogWriter.close();
                            } catch (Exception e) {
                                Log.println(Log.ERROR, LOGTAG, "Failed to close log: " + e.getMessage());
                            }
                            // Cleared even when close throws, so the handler never reuses a closed
                            // writer; a later publish would reopen and truncate the file.
                            mLogWriter = null;
                        }
                    }
                }
            }

            @Override
            public void flush() {
                if (mLogWriter != null) {
                    synchronized (AgFileLogHandler.class) {
                        if (mLogWriter != null) {
                            try {
                                mLogWriter.flush();
                            } catch (Exception e) {
                                Log.println(Log.ERROR, LOGTAG, "Failed to flush log: " + e.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void publish(LogRecord record) {
                // The file is opened before the loggable check, so even a filtered record creates
                // it.
                if (!ensureOpenFile()) {
                    return;
                }

                if (isLoggable(record)) {
                    // Mapping to log levels.
                    int logLevel = Log.VERBOSE;
                    if (AgLogHandler.LEVEL_TO_LOG.containsKey(record.getLevel())) {
                        logLevel = AgLogHandler.LEVEL_TO_LOG.get(record.getLevel());
                    }

                    String msg = record.getMessage() + "\n";
                    final Throwable error = record.getThrown();
                    if (error != null) {
                        msg += Log.getStackTraceString(error);
                    }

                    try {
                        // Writes into the buffer only; nothing here flushes, so text reaches the
                        // file when flush or close runs or the buffer fills.
                        mLogWriter.write(msg);
                    } catch (Exception e) {
                        Log.println(Log.ERROR, LOGTAG, "Failed to write to log: " + e.getMessage());
                    }
                }
            }
        }
    }
}
