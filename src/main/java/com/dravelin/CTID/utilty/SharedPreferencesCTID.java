/*
 * Stores one string under a caller-chosen key in the private "CTID" preferences file; apply()
 * writes asynchronously, so the value may not be on disk yet when the method returns.
 */
package com.dravelin.CTID.utilty;

import android.content.Context;

/** The SDK's own shared preferences. */
public class SharedPreferencesCTID {
	private static final String NAME = "CTID";

	public static void setHeaderPath(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
