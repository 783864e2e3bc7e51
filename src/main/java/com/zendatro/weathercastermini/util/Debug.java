/*
 * Holds compile-time logging switches and a Log facade that mirrors the android.util.Log method
 * names but has empty bodies, so calls through it print nothing. getTag builds a tag from a
 * class's simple name.
 */
package com.zendatro.weathercastermini.util;

public final class Debug {

    public final static boolean isDebuggable = false;

    /**
     * Static final boolean constants, so any branch that tests them is fixed when the code is
     * compiled; in this file only willShowD is read, by stackDump.
     */
    public final static boolean willShowV = true;
    public final static boolean willShowD = true;
    public final static boolean willShowI = true;
    public final static boolean willShowW = true;
    public final static boolean willShowE = true;

    public static String getTag(Class<?> cls) {
        // The simple name has no package prefix, so Debug.Log gives "Log" rather than the full
        // nested name.
        return cls.getSimpleName();
    }

    // prevent instantiation
    private Debug() {}

    /**
     * Logging facade mirroring the android.util.Log levels; the calls are currently no-ops.
     */
    public static final class Log {

        private Log() {}

        /**
         * Calls d once for each frame of the current thread's stack trace, starting from the
         * getStackTrace frame itself; because d is empty, nothing is output.
         */
        public static void stackDump(final String tag) {
            if (Debug.willShowD) {
                for (final StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                    Debug.Log.d(tag, ste.toString());
                }
            }
        }

        public static void v(final String tag, final String msg) {
        }
        public static void d(final String tag, final String msg) {
        }
        public static void i(final String tag, final String msg) {
        }
        public static void i(final String tag, final String msg, final Throwable tr) {
        }
        public static void w(final String tag, final String msg) {
        }
        public static void w(final String tag, final String msg, final Throwable tr) {
        }
        public static void e(final String tag, final String msg) {
        }
        public static void e(final String tag, final String msg, final Throwable tr) {
        }
    }

}
