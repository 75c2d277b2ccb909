/*
 * Lists six sort orders and ticks the one matching the sorting preference, which is read from
 * stored settings each time a row is bound. Rows reuse the font-style list layout and cache their
 * views in a holder stored as the view tag.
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
import com.bravolin.stickynotes.util.PrefUtils;

public class SortAdapter extends BaseAdapter {
	Context context;
	/**
	 * An entry's position in this array is the value stored under the SortingType preference, so
	 * reordering the entries changes which order a saved value means.
	 */
	String[] sortOptions = {"Date Created <0-9>","Date Created <9-0>", "Date Updated <0-9>",
			"Date Updated <9-0>", "Title <A-Z>", "Title <Z-A>" };

	public SortAdapter(Context context) {
		this.context = context;
	};

	@Override
	public int getCount() {
		return sortOptions.length;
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
		SortViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_layout_font_styles,
					null);
			holder = new SortViewHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.textViewFontName);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageViewSelected);
			convertView.setTag(holder);
		} else {
			holder = (SortViewHolder) convertView.getTag();
		}
		holder.label.setText(sortOptions[position]);
		// With no saved value the default 4 applies, which ticks Title <A-Z>. A stored value
		// outside 0 to 5 ticks no row.
		if (PrefUtils
				.getInt(context, "SortingType", 4) == (position)) {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.selectedTick, typedValue, true);
			holder.icon.setImageResource(typedValue.resourceId);
		} else {
			holder.icon.setImageResource(R.drawable.ic_not_selected);
		}
		return convertView;
	}

	public class SortViewHolder {
		TextView label;
		ImageView icon;
	}

}
