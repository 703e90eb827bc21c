/*
 * Sends messages to the Android info log under the tag "Cat", but only while the static enabled
 * flag is true, which it is not by default.
 */
package com.torvelor.catwalksinphone;

import android.util.Log;

public class CatLog {
	private static boolean enabled = false;
	
	public static final void log(String msg) {
		if (enabled) {
			Log.i("Cat", msg);
		}
	}
}
