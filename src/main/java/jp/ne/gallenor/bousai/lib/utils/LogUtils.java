/*
 * Writes error and warning messages to the Android log, tagging each with the calling class and
 * prefixing the caller's file and line, taken from a fresh stack trace.
 */
package jp.ne.gallenor.bousai.lib.utils;

import android.util.Log;

import java.util.Locale;

public final class LogUtils {

    /**
     * Frame 0 is this method and 1 the LogUtils method that called it, so index 2 is the code that
     * called into LogUtils.
     */
    public static StackTraceElement getStackElement(int n) {
        Throwable trace = new Throwable();
        return trace.getStackTrace()[n];
    }

    public static String getClassName(StackTraceElement e) {
        return e.getClassName();
    }

    public static String formatElement(StackTraceElement e) {
        return String.format(Locale.JAPANESE, "at (%s:%d) "
                , e.getFileName()
                , e.getLineNumber()
        );
    }

    public static void dMethodName() {}
    public static String methodName() {
        return getStackElement(2).getMethodName();
    }

    public static void d(String message) {
    }

    public static void e(String message) {
        StackTraceElement e = getStackElement(2);
        Log.e(getClassName(e), formatElement(e) + message);
    }

    public static void i(String message) {
    }

    public static void w(String message) {
        StackTraceElement e = getStackElement(2);
        Log.w(getClassName(e), formatElement(e) + message);
    }

    public static void v(String message) {
    }
}
