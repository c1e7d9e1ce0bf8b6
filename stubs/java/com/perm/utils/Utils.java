/* Stand-in for the VK API library (stubs/): only the helper the app calls. */
package com.perm.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/** The first group of the pattern's first match in string, or null. */
	public static String extractPattern(String string, String pattern) {
		if (string == null)
			return null;
		Matcher m = Pattern.compile(pattern).matcher(string);
		return m.find() ? m.group(1) : null;
	}
}
