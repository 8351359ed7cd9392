/*
 * Null-safe checks for blank strings and empty arrays; null input counts as blank or empty.
 */
package com.mibelix.util;

public class Validate {

	public static final boolean isBlank(String s) {
		// Whitespace-only text and the word "null" in any letter case, such as " NULL", also count
		// as blank.
		if (s == null || s.trim().equals("") || s.equalsIgnoreCase("null"))
			return true;
		return false;

	}

	public static final boolean isEmpty(Object[] s) {
		if (s == null || s.length== 0)
			return true;
		return false;

	}

}
