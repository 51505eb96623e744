/*
 * Nothing is sent to any server, unlike Crashlytics, whose logException records a non-fatal report
 * for upload.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-report service, which no registry serves: writes each reported
 * exception with its stack to the log under the tag "Crashlytics".
 */
public class Crashlytics {
	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", String.valueOf(throwable), throwable);
	}
}
