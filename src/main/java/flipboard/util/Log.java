/*
 * Provides named loggers that format messages and write them to the Android log, and installs a
 * process-wide crash handler. A message is written only when its level's ordinal is at least the
 * logger's level and the logger is enabled. getLogger hands out one shared instance per name. The
 * static main logger starts enabled at DEBUG. The crash handler logs through it, reports the
 * crash, and then passes the exception to the handler that was installed before.
 */
package flipboard.util;

import flipboard.usage.FlipboardUsageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Log {
    /**
     * Registry used by getLogger, guarded by the class lock. The main logger is built directly and
     * never stored here, so getLoggerNames does not list it.
     */
    static final Map<String, Log> loggers = new HashMap<String, Log>();
    public static final Log mainLog = new Log("main", Level.DEBUG, true);

    /**
     * Captured before the static block below replaces the default handler, because static
     * initializers run top to bottom. The new handler delegates to it last.
     */
    static final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    static {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable ex) {
                mainLog.error("%-E", ex);
                FlipboardUsageManager.getInstance().exception(thread, ex);
                HappyUser.resetSinceLastCrash();
                // Delegation waits one second after the crash is logged and reported. An interrupt
                // only ends the wait early.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }
                defaultExceptionHandler.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * Repeated names get the same instance. A new logger has level CUSTOM (ordinal 0), so once
     * enabled it passes DEBUG through ERROR. It starts disabled and writes nothing until
     * setLoggingEnabled(true).
     */
    public static synchronized Log getLogger(String name) {
        Log log = loggers.get(name);
        if (log == null) {
            loggers.put(name, log = new Log(name, Level.CUSTOM, false));
        }
        return log;
    }

    public static synchronized Collection<String> getLoggerNames() {
        List<String> names = new ArrayList<String>(loggers.keySet());
        Collections.sort(names);
        return names;
    }

    private Log(String name, Level level, boolean enabled) {
        this.name = name;
        this.level = level;
        this.enabled = enabled;
    }

    final String name;

    final Level level;

    public boolean enabled;

    /**
     * The on/off notice bypasses the enabled check, so switching off still prints its "off" line.
     * Setting the current value again prints nothing.
     */
    public final Log setLoggingEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            writeToLogcat(Level.DEBUG, Format.format("%s: logging %s", name, enabled ? "on" : "off"));
        }
        return this;
    }

    private synchronized void logMessage(Level level, String format, Object... args) {
        // Formatting happens only after this check, so filtered calls cost no formatting.
        if (level.ordinal() >= this.level.ordinal() && this.enabled) {
            String message = Format.format(format, args);
            writeToLogcat(level, name.equals("main")
                    ? Format.format("[%s:%d] %s", level, level.ordinal(), message)
                    : Format.format("%s: [%s:%d] %s", name, level, level.ordinal(), message));
        }
    }

    private static void writeToLogcat(Log.Level level, String text) {
        final int SEGMENT_LENGTH = 2048;
        // Splits text into consecutive 2048-character entries: 5000 characters become 2048, 2048
        // and 904. Empty text writes nothing, and CUSTOM matches no case.
        for (int i = 0, n = text.length(); i < n; ) {
            int nCurrent = Math.min(n - i, SEGMENT_LENGTH);
            String segment = text.substring(i, i + nCurrent);
            switch (level) {
                case DEBUG:
                    android.util.Log.d("flip", segment);
                    break;

                case INFO:
                    android.util.Log.i("flip", segment);
                    break;

                case WARN:
                    android.util.Log.w("flip", segment);
                    break;

                case ERROR:
                    android.util.Log.e("flip", segment);
                    break;
            }
            i += nCurrent;
        }
    }

    public final void debug(String format, Object... args) {
        logMessage(Level.DEBUG, format, args);
    }

    public final void info(String format, Object... args) {
        logMessage(Level.INFO, format, args);
    }

    public final void warn(String format, Object... args) {
        logMessage(Level.WARN, format, args);
    }

    public final void error(String format, Object... args) {
        logMessage(Level.ERROR, format, args);
    }

    public final void warn(Throwable t) {
        logMessage(Level.WARN, "%-e", t);
    }

    public final void error(Throwable t) {
        logMessage(Level.ERROR, "%-E", t);
    }

    /**
     * Uses the "flipapi" tag, ignoring every logger's enabled flag and level. DEBUG and CUSTOM
     * match no case here, so they are formatted but never written.
     */
    public static void logApi(Level level, String format, Object... args) {
        String message = Format.format(format, args);
        String maybePrefixed = Format.format("[%s:%d] %s", level, level.ordinal(), message);
        String tag = "flipapi";
        final int SEGMENT_LENGTH = 2048;
        for (int i = 0, n = maybePrefixed.length(); i < n; ) {
            int nCurrent = Math.min(n - i, SEGMENT_LENGTH);
            String segment = maybePrefixed.substring(i, i + nCurrent);
            switch (level) {
                case INFO:
                    android.util.Log.i(tag, segment);
                    break;

                case WARN:
                    android.util.Log.w(tag, segment);
                    break;

                case ERROR:
                    android.util.Log.e(tag, segment);
                    break;
            }
            i += nCurrent;
        }
    }

    public enum Level {
        CUSTOM,
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    /**
     * maskSuffix(4, "abcdefgh") gives "****efgh". A value of at most chars characters is kept
     * whole behind one star: maskSuffix(4, "abc") gives "*abc". Null gives "n/a".
     */
    public static String maskSuffix(int chars, String value) {
        if (value == null) {
            return "n/a";
        } else {
            String end = value;
            if (end.length() > chars) {
                end = end.substring(end.length() - chars, end.length());
            }
            String maskPrefix;
            if (value.length() > chars) {
                maskPrefix = "****";
            } else {
                maskPrefix = "*";
            }
            return maskPrefix + end;
        }
    }
}
