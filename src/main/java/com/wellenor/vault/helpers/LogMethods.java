/*
 * Writes verbose log lines that name the calling method, and optionally further callers, read from
 * a fresh stack trace. logMethodAlways logs unconditionally; the other entry points do nothing
 * unless Config.LOG_METHODS is set.
 */
package com.wellenor.vault.helpers;

import android.util.Log;

import com.wellenor.vaultydev.Config;

public class LogMethods {

	/**
	 * logs the currently called method
	 */
	private static void log(String tag, int extraLinesToPrint, boolean shortLog) {
		StackTraceElement[] traces = new Throwable().fillInStackTrace()
				.getStackTrace();

		int maxLinesToPrint;

		// Up to extraLinesToPrint + 2 frames are printed, capped by the stack depth; with 0 these
		// are the caller and the caller's own caller.
		if (extraLinesToPrint + 2 < traces.length) {
			maxLinesToPrint = extraLinesToPrint + 2;
		} else {
			maxLinesToPrint = traces.length;
		}

		// Skip the frames of log() and the logMethod* wrapper
		for (int i = 0; i < maxLinesToPrint && i + 2 < traces.length; i++) {
			StackTraceElement st = traces[i + 2];
			// shortLog logs "Class.method(File:line)" under tag; otherwise it logs "Line #: n,
			// Class.method" under tag plus "-LogMethods".
			if (shortLog) {
				Log.v(tag, st.getClassName() + "." + st.getMethodName() + "("
						+ st.getFileName() + ":" + st.getLineNumber() + ")");
			} else {
				Log.v(tag + "-LogMethods", "Line #: " + st.getLineNumber()
						+ ", " + st.getClassName() + "." + st.getMethodName());
			}
		}
	}

	public static void logMethod(String tag) {
		if (Config.LOG_METHODS) {
			log(tag, 0, false);
		}
	}

	public static void logMethod(String tag, int extraLinesToPrint) {
		if (Config.LOG_METHODS) {
			log(tag, extraLinesToPrint, false);
		}
	}

	public static void logMethodAlways(String tag, int extraLinesToPrint) {
		log(tag, extraLinesToPrint, false);
	}

	public static void logMethodShort(String tag, int extraLinesToPrint) {
		if (Config.LOG_METHODS) {
			log(tag, extraLinesToPrint, true);
		}
	}
}
