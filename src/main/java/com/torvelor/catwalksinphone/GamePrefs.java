/*
 * Stores the game's settings and one-time flags in a single private SharedPreferences file, using
 * static methods that each read or write one key. Each call opens the file by PREFS_NAME; setters
 * commit before returning, and getters fall back to a per-key default when the key has never been
 * written. nextTipIndex both reads and advances a stored counter. The rotation time and index pair
 * saves which promoted apps AppRotator shows, so the choice carries over between runs.
 */
package com.torvelor.catwalksinphone;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs {

	/**
	 * Key strings are the stored identity of each value: changing any of them, or PREFS_NAME,
	 * leaves earlier saved values unreachable, and readers fall back to their defaults.
	 */
	private static final String PREF_DELAY = "catwalksinphone.delay";
	private static final String PREF_DELAY_CUSTOM = "catwalksinphone.delay.custom";

	private static final String PREF_RATED = "catwalksinphone.rated";
	private static final String PREF_RATED_TIME = "catwalksinphone.rated.time";

	private static final String PREF_TRANSP_ICON = "catwalksinphone.transparent.icon";

	private static final String PREF_SOUND_ENABLED = "catwalksinphone.sound";
	
	private static final String PREF_APP_RAN_ONCE = "antsonscreen.runs.at.least.once";
	
	private static final String PREF_PRESSED_START = "catwalksinphone.pressed_start";

	private static final String PREF_TIP_COUNTER = "catwalksinphone.tip.counter";
	
	private static final String PREF_CAT_SIZE = "catwalksinphone.snakesize";
	
	private static final String PREF_OTHER_GAMES_ROTATION_TIME = "catwalksinphone.othergamesrotationtime";
	private static final String PREF_OTHER_GAMES_ROTATION_INDEX = "catwalksinphone.othergamesrotationindex";
	
	private static final String PREF_FIRST_TIME_APP_RUN = "catwalksinphone.firstTimeAppRun";

	private static final String PREF_EDGE = "catwalksinphone.edge";
	/**
	 * Name of the single preferences file that every accessor opens in MODE_PRIVATE, so all keys
	 * above live together and are readable only by this app.
	 */
	private static final String PREFS_NAME = "catwalksinphone.shared.name";

	public static final void setDelay(Context ctx, int val) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_DELAY, val);
		
        editor.commit();
		
	}
	
	public static final int getDelay(Context ctx) {
		
		// A delay that was never saved reads as 0, while the custom delay below defaults to 15
		// instead.
		int val = 0;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getInt(PREF_DELAY, val);
		return val;
	}
	
	public static final void setCustomDelay(Context ctx, int val) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_DELAY_CUSTOM, val);
		
        editor.commit();
		
	}
	
	public static final int getCustomDelay(Context ctx) {
		
		// 15 is returned until setCustomDelay stores another value.
		int val = 15;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getInt(PREF_DELAY_CUSTOM, val);
		return val;
	}
	
	public static final void markRated(Context ctx) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Only true is ever written, so once marked the flag stays set; isRated reports false
		// until then.
		editor.putBoolean(PREF_RATED, true);
		editor.commit();
			
	}
	
	public static final boolean isRated(Context ctx) {
		
		boolean val = false;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getBoolean(PREF_RATED, val);
		return val;
	}
	
	public static final void markRatedTime(Context ctx) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Wall-clock milliseconds at the call; getRatedTime returns 0 if this never ran, so an
		// unset time can be told apart from a real one.
		long time = System.currentTimeMillis();
		editor.putLong(PREF_RATED_TIME, time);
		editor.commit();
			
	}
	
	public static final long getRatedTime(Context ctx) {
		
		long val = 0;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getLong(PREF_RATED_TIME, val);
		return val;
	}
	
	public static final void setTransparentIcon(Context ctx, boolean val) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_TRANSP_ICON, val);
		
        editor.commit();
		
	}
	
	public static final boolean isTransparentIcon(Context ctx) {
		
		boolean val = false;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getBoolean(PREF_TRANSP_ICON, val);
		return val;
	}
	
	public static final void setSoundEnabled(Context ctx, boolean val) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_SOUND_ENABLED, val);
		
        editor.commit();
		
	}
	
	public static final boolean isSoundEnabled(Context ctx) {
		
		// Sound counts as on until setSoundEnabled(false) is saved.
		boolean val = true;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getBoolean(PREF_SOUND_ENABLED, val);
		return val;
	}
	
	public static final void setEdge(Context ctx, int val) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_EDGE, val);
		
        editor.commit();
		
	}
	
	public static final int getEdge(Context ctx) {
		
		// Any int is stored unchecked; 0 is returned when nothing was set.
		int val = 0;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getInt(PREF_EDGE, val);
		return val;
	}
	
	public static final void markAppRanOnce(Context ctx) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Only true is ever written, so hasAppRunOnce reads false until this runs once.
		editor.putBoolean(PREF_APP_RAN_ONCE, true);
		editor.commit();
			
	}
	
	public static final boolean hasAppRunOnce(Context ctx) {
		
		boolean val = false;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getBoolean(PREF_APP_RAN_ONCE, val);
		return val;
	}
	
	public static final void setPressedStart(Context ctx, boolean val) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_PRESSED_START, val);
		editor.commit();
			
	}
	
	public static final boolean isPressedStart(Context ctx) {
		
		boolean val = false;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		val = settings.getBoolean(PREF_PRESSED_START, val);
		return val;
	}
	
	/**
	 * Returns the tip index to show now and saves the next one, wrapping to 0 after amount - 1.
	 * For amount 3 the stored counter goes 0, 1, 2, 0, so successive calls return 0, 1, 2, 0 and
	 * so on. With amount 1 or less it always saves 0.
	 */
	public static final int nextTipIndex(Context ctx, int amount) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int val = settings.getInt(PREF_TIP_COUNTER, 0);
		int tipIndex = 0;
		// The counter is not checked against amount before it is returned, so a value saved under
		// a larger amount is returned once and then reset to 0.
		if(val + 1 <= amount - 1) {
			tipIndex = val + 1;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_TIP_COUNTER, tipIndex);
		editor.commit();
		
		return val;
	}
	
	public static final int getCatSize(Context ctx) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The size reads as 0 until setCatSize stores one.
		int val = settings.getInt(PREF_CAT_SIZE, 0);
		return val;
	}
	
	public static final void setCatSize(Context ctx, int size) {
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_CAT_SIZE, size);
		editor.commit();
	}
	
	public static final long getOtherGamesRotationTime(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Long.MIN_VALUE marks a time never stored; AppRotator.showRotatingApps checks for it and
		// stores the current time on first use.
		long val = settings.getLong(PREF_OTHER_GAMES_ROTATION_TIME, Long.MIN_VALUE);
		return val;
	}
	
	public static final void markOtherGamesRotationTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the current wall-clock time in milliseconds as the start of a new rotation
		// period.
		editor.putLong(PREF_OTHER_GAMES_ROTATION_TIME, System.currentTimeMillis());
		editor.commit();
	}
	
	public static final int getOtherGamesRotationIndex(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Starting offset into AppRotator.icons; it is 0 until first saved.
		int val = settings.getInt(PREF_OTHER_GAMES_ROTATION_INDEX, 0);
		return val;
	}
	
	public static final void setOtherGamesRotationIndex(Context context, int index) {
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_OTHER_GAMES_ROTATION_INDEX, index);
		editor.commit();
	}

	public static final void markFirstRunDone(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores false rather than true because the key is read with a default of true: an absent
		// key means the first run has not yet been marked done.
		editor.putBoolean(PREF_FIRST_TIME_APP_RUN, false);
		editor.commit();
	}
	
	public static final boolean isFirstTimeAppRun(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean val = settings.getBoolean(PREF_FIRST_TIME_APP_RUN, true);
		return val;
	}
}
