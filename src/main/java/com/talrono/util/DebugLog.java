/*
 * String.valueOf turns a null message into the text null before logging.
 */
package com.talrono.util;

import android.util.Log;

/**
 * Debug logging for the whole app, under one tag.
 */
public class DebugLog {
	public static void log(String message) {
		Log.d("PhotoLock", String.valueOf(message));
	}
}
