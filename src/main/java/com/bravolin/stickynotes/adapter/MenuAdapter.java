/*
 * Supplies navigation menu rows, each pairing a title with an icon taken from two parallel arrays
 * passed in by the caller. Rows are inflated once, and their views are cached in a holder stored
 * as the view tag.
 */
package com.bravolin.stickynotes.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolin.stickynotes.R;

public class MenuAdapter extends BaseAdapter {

	Context context;
	int[] iconResIds;
	String[] titles;

	public MenuAdapter(String[] text, int[] icons, Context context) {
		this.iconResIds = icons;
		this.titles = text;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count follows the icon array, so the titles array must be at least as long, or
		// binding a row throws an index error.
		return iconResIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_layout_menu_item, null);
			holder = new MenuViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.imageViewIcon);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}
		// The icon entries are theme attributes, resolved to drawables here
		TypedValue typedValue = new TypedValue();
		// The attribute is resolved with reference following turned on, so typedValue.resourceId
		// becomes the drawable the active theme points to. The icon therefore follows the theme
		// without any change to the array.
		context.getTheme().resolveAttribute(iconResIds[position], typedValue, true);
		holder.iconView.setImageResource(typedValue.resourceId);
		holder.titleView.setText(titles[position]);
		return convertView;
	}

	class MenuViewHolder {
		TextView titleView;
		ImageView iconView;
	}

}
