/*
 * Reads the debuggable bit from the installed app's flags.
 */
package com.common.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Utils {
	public static boolean isDebug(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
