/*
 * Runs one regex over each line and keeps each match as a map of strings.
 */
package com.common.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Unity stack trace, one frame a line: "Namespace.Class:Method(args) (at Assets/File.cs:42)".
 */
public class UnityStackTrace {
	/**
	 * Group 1 is the class up to the first colon, 2 the method up to '(', then the args are
	 * skipped and an optional (at file:line) gives 3 and 4; e.g. "A.B:C (int) (at Assets/X.cs:42)"
	 * gives A.B, "C " (trimmed to C), Assets/X.cs and 42.
	 */
	private static final Pattern FRAME = Pattern
			.compile("^\\s*(\\S[^:]*):([^(]+)\\(.*?\\)(?:\\s*\\(at (.*):(\\d{1,9})\\))?\\s*$");

	/**
	 * One map a frame with the keys class, method, file and line; line is -1 and file null where
	 * the frame has no "(at file:line)". Lines that are no frame are left out.
	 */
	public static List<Map<String, String>> parseStackTraceString(String stackTrace) {
		List<Map<String, String>> frames = new ArrayList<Map<String, String>>();
		if (stackTrace == null) {
			return frames;
		}
		// Split on \n only; a \r left from \r\n endings is eaten by the \s* before $.
		for (String line : stackTrace.split("\n")) {
			Matcher matcher = FRAME.matcher(line);
			if (matcher.matches()) {
				Map<String, String> frame = new HashMap<String, String>();
				frame.put("class", matcher.group(1));
				frame.put("method", matcher.group(2).trim());
				frame.put("file", matcher.group(3));
				frame.put("line", matcher.group(4) == null ? "-1" : matcher.group(4));
				frames.add(frame);
			}
		}
		return frames;
	}
}
