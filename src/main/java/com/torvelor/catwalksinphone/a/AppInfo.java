/*
 * Carries one row of the app list: icon resource, title, description, and primary and alternate
 * package names, which are null for the final entry.
 */
package com.torvelor.catwalksinphone.a;

public class AppInfo {

	public AppInfo(int iconResId, String title, String desc,
			String packageName, String altPackageName) {
		this.packageName = packageName;
		this.altPackageName = altPackageName;
		this.iconResId = iconResId;
		this.title = title;
		this.description = desc;
	}
	
	public String packageName;
	public String altPackageName;
	public int iconResId;
	public String title;
	public String description;

}
