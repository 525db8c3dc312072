/*
 * Info and error messages go to android.util.Log under the tag "Mab", which the tests read back
 * through ShadowLog.
 */
package com.galvarex;

import android.util.Log;

/**
 * The game's log, under one tag.
 */
public class MabLog {
	private static final String TAG = "Mab";

	public static void msg(String message) {
		Log.i(TAG, message);
	}

	public static void err(String message) {
		Log.e(TAG, message);
	}
}
