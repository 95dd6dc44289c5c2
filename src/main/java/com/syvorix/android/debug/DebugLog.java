package com.syvorix.android.debug;

import android.os.Build;
import android.util.Log;

public final class DebugLog {
	/**
	 * This is a debug override: if not null, forces debugging to be true/false
	 */
	private static final Boolean debugOverride = null;

	/**
	 * Stores (after initialization) if the app is running in debug mode or not
	 */
	private static Boolean enabled;

	public static int debug(String tag, String str) {
		// Computed on the first call and cached, so later calls only test the flag.
		if (enabled == null) {
			if (debugOverride != null)
				enabled = debugOverride;
			else if (Build.SERIAL != null) // before using Build.SERIAL, check it for null
				switch (Build.SERIAL) {
					case "HT4B5JT03659":
					case "0d1182061408226f":
					case "0e518a7e0c5a2315":
					case "d6af6ae8":
					case "9bb6831d":
					case "0146AFFD1200F003":
						enabled = true;
						break;
					default:
						enabled = false;
						break;
				}
			else enabled = false;
		}
		// When disabled, nothing is logged and 0 is returned in place of Log.d's result.
		if (enabled)
			return Log.d(tag, str);
		else return 0;
	}
}
