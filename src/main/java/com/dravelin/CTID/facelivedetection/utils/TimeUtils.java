package com.dravelin.CTID.facelivedetection.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/** The current time as text; type 3 gives a form fit for a folder name. */
	public static String getDateFormat(int type) {
		String pattern = type == 3 ? "yyyyMMdd_HHmmss" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
