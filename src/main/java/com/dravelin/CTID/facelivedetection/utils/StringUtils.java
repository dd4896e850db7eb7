/*
 * Two small static checks: a non-empty string test, and whether an int is among an Integer array's
 * values.
 */
package com.dravelin.CTID.facelivedetection.utils;

import java.util.Arrays;

public class StringUtils {
	/** False for null and for "". */
	public static boolean isNotNull(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean isArrayContainInteger(Integer[] array, int value) {
		// The int is boxed and matched with equals; a null array throws.
		return Arrays.asList(array).contains(value);
	}
}
