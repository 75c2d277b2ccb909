/*
 * Backs a three-row list of text alignment choices, Left, Center and Right, and marks with a
 * themed tick the row whose position equals the index given at construction. Each row is built
 * from the font-style list layout. getItem and getItemId both return the position, so callers map
 * a chosen row back to an alignment by its index.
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

import java.util.ArrayList;
import java.util.List;

public class AlignmentAdapter extends BaseAdapter {

	Context context;
	List<String> alignments;
	/**
	 * Position of the ticked row: 0 to 2 selects Left, Center or Right, and any other value leaves
	 * every row unticked.
	 */
	int selectedIndex;
	/**
	 * Shared across calls: each getView overwrites this and textView with the current row's views
	 * before using them.
	 */
	ImageView selectedIcon;

	TextView textView;

	public AlignmentAdapter(Context context, int selectedIndex) {
		this.context = context;
		this.selectedIndex = selectedIndex;
		alignments = new ArrayList<String>();
		alignments.add("Left");
		alignments.add("Center");
		alignments.add("Right");

	}

	@Override
	public int getCount() {
		return alignments.size();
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
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_layout_font_styles,
					null);
			textView = (TextView) convertView
					.findViewById(R.id.textViewFontName);
			selectedIcon = (ImageView) convertView
					.findViewById(R.id.imageViewSelected);
		} else {
			textView = (TextView) convertView
					.findViewById(R.id.textViewFontName);
			selectedIcon = (ImageView) convertView
					.findViewById(R.id.imageViewSelected);
		}
		textView.setText(alignments.get(position));
		if (selectedIndex == position) {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.selectedTick, typedValue, true);
			selectedIcon.setImageResource(typedValue.resourceId);
		} else {
			selectedIcon.setImageResource(R.drawable.ic_not_selected);
		}
		return convertView;
	}

}
