/*
 * Gates all library logging behind a shared on/off flag and a minimum level, then calls the
 * matching android.util.Log method. Callers can test the returned int to see whether anything was
 * written. Both settings are static, so one change affects every caller.
 */
package com.valvalio.ayplus;

import android.util.Log;

/**
 * Wraps android.util.Log with a global switch and a minimum level. Each method returns Log's
 * result, or 0 when filtered out.
 */
public final class AYPLUSLog {

	/**
	 * Checked first by every method. When false, nothing is logged, whatever logLevel says.
	 */
	private static boolean enabled = true;
	/**
	 * Levels below this are dropped; VERBOSE lets every level through.
	 */
	private static int logLevel = Log.VERBOSE;

	public static int logDebug(String tag, String message) {
		int ret = 0;
		// Android level constants grow with severity (VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR
		// 6). With logLevel at WARN, a debug call (3 < 5) is dropped and returns 0.
		if (enabled && Log.DEBUG >= logLevel)
			ret = Log.d(tag, message);
		return ret;
	}

	public static int logError(String tag, String message) {
		int ret = 0;
		if (enabled && Log.ERROR >= logLevel)
			ret = Log.e(tag, message);
		return ret;
	}

	public static int logInfo(String tag, String message) {
		int ret = 0;
		if (enabled && Log.INFO >= logLevel)
			ret = Log.i(tag, message);
		return ret;
	}

	public static int logVerbose(String tag, String message) {
		int ret = 0;
		if (enabled && Log.VERBOSE >= logLevel)
			ret = Log.v(tag, message);
		return ret;
	}

	public static int logWarning(String tag, String message) {
		int ret = 0;
		if (enabled && Log.WARN >= logLevel)
			ret = Log.w(tag, message);
		return ret;
	}

	/**
	 * Returns null, not an empty string, when logging is off.
	 */
	public static String getStackTraceString(Throwable tr) {
		String ret = null;
		// Only the enabled flag applies here; logLevel does not filter stack trace strings.
		if (enabled)
			ret = Log.getStackTraceString(tr);
		return ret;
	}

	public static int logException(String tag, String message, Throwable tr) {
		int ret = 0;
		// Uses the same ERROR threshold as logError, so exceptions are dropped only when errors
		// are.
		if (enabled && Log.ERROR >= logLevel)
			ret = Log.e(tag, message, tr);
		return ret;
	}

}
