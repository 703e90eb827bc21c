/*
 * Holds one listed app's index, installed flag and shown view, and finds its drawable named apps_
 * plus the index.
 */
package com.torvelor.catwalksinphone.a;

import android.content.Context;

public class AppIcon {
	
	public AppIcon(int index) {
		this.index = index;
	}

	int viewId;

	int index;
	boolean installed;
	
	public int getIconId(Context context)
	{
		return context.getResources().getIdentifier("apps_"+index, "drawable", context.getPackageName());
	}
}
