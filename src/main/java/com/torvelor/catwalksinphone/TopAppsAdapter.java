/*
 * Fills list rows inflated from the rowlay layout with the title, description and icon resource of
 * each AppInfo in an array. Each inflated row stores a ViewHolder in its tag, so recycled rows
 * skip the view lookups.
 */
package com.torvelor.catwalksinphone;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelor.catwalksinphone.a.AppInfo;

public class TopAppsAdapter extends ArrayAdapter<AppInfo>{
	
	private AppInfo[] items;
	private Context context;
	private String label;
	private Resources resources;
 
	public TopAppsAdapter(Context context, int textViewResourceId, AppInfo[] apps) {
		// Passing the array to the superclass makes the row count equal to apps.length.
		super(context, textViewResourceId, apps);
		label = null;
		items = apps;
		resources = context.getResources();
		this.context = context;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
 
		// A recycled view without a ViewHolder tag is inflated afresh, so the tag cast below
		// always finds a holder.
		if (v == null || v.getTag() == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.rowlay, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView)v.findViewById(R.id.imageview_icon);
			viewHolder.titleView = (TextView)v.findViewById(R.id.textview_title);
			viewHolder.descriptionView = (TextView)v.findViewById(R.id.textview_description);
			v.setTag(viewHolder);
		}

		AppInfo item = items[position];
		// A null entry returns the row unchanged, without rebinding its views.
		if (item != null) {
			viewHolder = (ViewHolder)v.getTag();
			viewHolder.titleView.setText(item.title);
			viewHolder.descriptionView.setText(item.description);
			viewHolder.iconView.setImageResource(item.iconResId);
		}
		return v;
	}

	static class ViewHolder {
		TextView titleView;
		TextView descriptionView;
		ImageView iconView;
	}
}
