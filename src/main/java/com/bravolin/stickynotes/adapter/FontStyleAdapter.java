/*
 * Lists the fonts named in the application's shared font file list, drawing each row as the sample
 * text "Sticky Notes" in that font and ticking the row at the index given at construction. Rows
 * are inflated once, and their views are cached in a holder stored as the view tag, so recycled
 * rows skip the view lookups.
 */
package com.bravolin.stickynotes.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolin.stickynotes.AppController;
import com.bravolin.stickynotes.R;

public class FontStyleAdapter extends BaseAdapter {
	Context context;
	int selectedIndex;

	public FontStyleAdapter(Context context, int selectedIndex) {
		this.context = context;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		// The row count and every row's font come from the same shared list, which is read afresh
		// on each call.
		return AppController.getInstance().fontFiles.size();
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
		FontViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_layout_font_styles,
					null);
			holder = new FontViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textViewFontName);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.imageViewSelected);
			convertView.setTag(holder);
		} else {
			holder = (FontViewHolder) convertView.getTag();
		}
		Typeface typeFace = null;
		// An entry equal to Default in any letter case maps to the system sans-serif face. Every
		// other entry is loaded as a font file path under the app's assets, and a new Typeface is
		// created each time a row is bound.
		if (AppController.getInstance().fontFiles.get(position)
				.equalsIgnoreCase("Default")) {
			typeFace = Typeface.SANS_SERIF;
		} else {
			typeFace = Typeface.createFromAsset(context.getAssets(), AppController
					.getInstance().fontFiles.get(position));
		}
		holder.nameView.setTypeface(typeFace);
		holder.nameView.setText("Sticky Notes");
		if (selectedIndex == position) {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.selectedTick, typedValue, true);
			holder.selectedIcon.setImageResource(typedValue.resourceId);
		} else {
			holder.selectedIcon.setImageResource(R.drawable.ic_not_selected);
		}
		return convertView;
	}

	class FontViewHolder {
		TextView nameView;
		ImageView selectedIcon;
	}

}
