/*
 * Keeps key-value strings in one private preferences file reached through RDTApplication's
 * context, so a value stored by setStr is returned by getStr in any later call, and in any later
 * run of the app.
 */
package com.xm4399.gamini.rdtower;

import android.content.Context;

/**
 * Strings that the game's scripts keep, "rdtower_uid" among them, in the application's prefs.
 */
public class BrigeHelper {
	static String SP_BRIGE_NAME = "BrigeHelper";

	static public void setStr(String key, String value) {
		// commit() writes the value before it returns, so a getStr that comes right after sees the
		// new value.
		RDTApplication.getContext().getSharedPreferences(SP_BRIGE_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	/**
	 * Null when nothing is stored under key.
	 */
	static public String getStr(String key) {
		return RDTApplication.getContext().getSharedPreferences(SP_BRIGE_NAME, Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
