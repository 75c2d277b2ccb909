/*
 * Feeds the grid of notes, showing each note as a short coloured tile with a marker for pending
 * reminders, and filters the shown notes by text. Two lists are kept: allNotes is the full source
 * and notes is what the grid shows. The constructor and setNotes fill both, while the filter
 * replaces only notes and then asks the grid to redraw.
 */
package com.bravolin.stickynotes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.Utils;

import java.util.ArrayList;

public class NoteGridAdapter extends BaseAdapter implements Filterable {
	Context context;
	public ArrayList<Note> notes = new ArrayList<Note>();
	ArrayList<Note> allNotes;
	int[] backgrounds;
	int sortType;
	/**
	 * Matches without regard to case by upper-casing both the query and each note's content, then
	 * keeping notes whose content contains the query, so "tea" keeps a note reading "Buy TEA". A
	 * null query restores the full list.
	 */
	public Filter noteFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			if (constraint != null) {
				String filterString = constraint.toString().toUpperCase();
				ArrayList<Note> nList = new ArrayList<Note>();
				for (Note note : allNotes) {
					if (note.getContent().toUpperCase().contains(filterString)) {
						nList.add(note);
					}
				}
				filterResults.values = nList;
				filterResults.count = nList.size();

			} else {
				synchronized (filterResults) {
					filterResults.values = allNotes;
					filterResults.count = allNotes.size();
				}
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			notes = (ArrayList<Note>)results.values;
			NoteGridAdapter.this.notifyDataSetChanged();
		}
	};

	public void setNotes(ArrayList<Note> notes) {
		this.allNotes = notes;
		// The shown list is a copy, so a filter result that replaces it leaves allNotes as given.
		this.notes = new ArrayList<Note>(notes);
		this.notifyDataSetChanged();
	}

	public NoteGridAdapter(Context context, ArrayList<Note> notes) {
		this.notes.addAll(notes);
		this.allNotes = notes;
		this.context = context;
		backgrounds = Utils.getNoteColors(context);
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Filter getFilter() {
		return noteFilter;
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
		NoteViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.note_grid_dataset, null);
			holder = new NoteViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.textViewNoteTitle);
			holder.reminderIcon = (ImageView) convertView
					.findViewById(R.id.ivNoteGridDatasetReminder);
			convertView.setTag(holder);
			convertView.setAnimation(AnimationUtils.loadAnimation(context,
					R.anim.bounce));

		} else {
			holder = (NoteViewHolder) convertView.getTag();
		}
		Note note = notes.get(position);
		String content = note.getContent();

		// Tiles show at most 20 characters of content: a 25-character note shows its first 20
		// followed by "...", 23 characters in all.
		if (content.length() > 20) {
			content = content.substring(0, 20) + "...";

		}
		holder.titleView.setText(content);
		int color = note.getFontColor();
		// A font colour of 0 is read as unset, and the text is drawn black.
		if (color != 0) {

			holder.titleView.setTextColor(color);
		} else {

			holder.titleView.setTextColor(Color.parseColor("#000000"));
		}

		// The note's type indexes the colour array from Utils.getNoteColors, so it must lie within
		// that array's bounds.
		holder.titleView.setBackgroundResource(backgrounds[notes.get(position)
				.getPostNoteType()]);

		// The reminder is compared as epoch milliseconds against the current time, so only
		// reminders still in the future show the icon.
		if (note.getReminder() > System.currentTimeMillis()) {
			holder.reminderIcon.setVisibility(View.VISIBLE);
		} else {
			holder.reminderIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setSelected(int position) {
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	static class NoteViewHolder {
		TextView titleView;

		ImageView reminderIcon;
	}

}
