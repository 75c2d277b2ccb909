/*
 * Drives a home-screen widget that pages through notes one at a time. Every render reloads all
 * notes from NoteDatabaseHelper, sorts them newest first by creation date, and pushes one
 * RemoteViews to every instance of this provider. The current index is kept only inside the next
 * and previous PendingIntents. A tap sends that index back to onReceive, which asks showNote to
 * step by one. onUpdate and the reload action both restart at the first note.
 */
package com.bravolin.stickynotes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.activity.AddNoteActivity;
import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class LargeStickyWidgetProvider extends AppWidgetProvider {

    /**
     * Targets the provider class rather than a single widget id, so every placed instance is
     * updated and all of them show the same note.
     */
    public static void updateWidget(Context context, RemoteViews views) {

        ComponentName thisWidget = new ComponentName(context, LargeStickyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Instruct the widget manager to update the widget
        manager.updateAppWidget(thisWidget, views);
    }

    /**
     * Renders the note at position after moving one step when next or previous is set; with both
     * flags false it re-renders position unchanged. The index refers to the sorted list built
     * here, so it points at the same note only while the set of notes is unchanged between taps.
     */
    private void showNote(Context context, int position, boolean previous, boolean next) {

        NoteDatabaseHelper db = new NoteDatabaseHelper(context);
        ArrayList<Note> notes = db.getAllNotes();
        Collections.sort(notes, Note.getDateCreatedDecendComparator());

        Log.e("tag", "Out " + position + " Size " + notes.size());

        // Stepping is clamped to the list. With 5 notes, next from 2 gives 3 and the counter reads
        // 4/5, while next from 4 stays at 4; previous from 0 stays at 0.
        if (next) {
            if (position + 1 < notes.size()) {
                ++position;
            }
        }

        if (previous) {
            if ((position - 1) >= 0) {
                --position;
            }
        }

        Log.e("tag", "here Previous " + position);

        // get the layout for the App Widget
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.large_sticky_widget);

        // Fields are filled only when position is inside the list. For an empty list position is
        // 0, so this test fails and the block below blanks the fields instead.
        if (position < notes.size()) {

            Log.e("tag", "inside " + position);
            Note note = notes.get(position);
            views.setTextViewText(R.id.widget_content, note.getContent());
            views.setTextViewText(R.id.widget_modified,
                    Utils.formatTime(note.getDateCreated()));
            views.setTextViewText(R.id.widget_number, (position + 1) + "/"
                    + notes.size());
            // A font colour of 0 leaves the layout's default text colour in place.
            if (note.getFontColor() != 0) {
                views.setTextColor(R.id.widget_content, note.getFontColor());
            }
            // Use the inactive arrow images when there is no note to
            // navigate to
            if (position == 0) {
                views.setImageViewResource(R.id.prev_note,
                        R.drawable.ic_previous_click);
            } else {
                views.setImageViewResource(R.id.prev_note,
                        R.drawable.btn_widget_previous);
            }

            if (position == notes.size() - 1) {
                views.setImageViewResource(R.id.next_note,
                        R.drawable.ic_next_click);
            } else {
                views.setImageViewResource(R.id.next_note,
                        R.drawable.btn_widget_next);
            }
        }
        if (notes.size() == 0) {
            views.setTextViewText(R.id.widget_content, "");
            views.setTextViewText(R.id.widget_modified, "");
            views.setTextViewText(R.id.widget_number, "");
            views.setImageViewResource(R.id.prev_note,
                    R.drawable.ic_previous_click);
            views.setImageViewResource(R.id.next_note, R.drawable.ic_next_click);
        }
        // Click handlers are rebuilt on every render so that each carries the position just shown.
        views.setOnClickPendingIntent(R.id.next_note, createNextNoteIntent(context, position));
        views.setOnClickPendingIntent(R.id.prev_note, createPrevNoteIntent(context, position));
        views.setOnClickPendingIntent(R.id.widget_content, createOpenNoteIntent(context, position));
        views.setOnClickPendingIntent(R.id.add_note_sticky, createAddNoteIntent(context));
        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        updateWidget(context.getApplicationContext(), views);
    }

    /**
     * The analytics event is sent each time this runs, which is on every render from showNote. A
     * failure while logging is printed and does not stop the intent from being built.
     */
    public PendingIntent createAddNoteIntent(Context context) {

        try {
            Analytics.getInstance(context).logEvent("add_note_large_widget", "device_info", Utils.getDeviceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent active = new Intent(context, AddNoteActivity.class);
        active.putExtra("com.cg.intent.action.ADD_NOTE", true);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context,
                1, active, PendingIntent.FLAG_UPDATE_CURRENT);

        return actionPendingIntent;

    }

    public PendingIntent createNextNoteIntent(Context context, int pos) {
        Intent active = new Intent(context, LargeStickyWidgetProvider.class);
        active.setAction("com.gs.stickit.SHOW_NEXT_NOTE");
        active.putExtra("Position", pos);

        // Next and previous share request code 0 but differ in action, so they stay separate
        // PendingIntents. FLAG_UPDATE_CURRENT swaps in the latest Position extra on each render.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                0, active, PendingIntent.FLAG_UPDATE_CURRENT);

        return actionPendingIntent;

    }

    public PendingIntent createOpenNoteIntent(Context context, int pos) {
        Intent in = new Intent(context, MainActivity.class);
        in.putExtra("com.cg.intent.action.OPEN_NOTE", true);
        in.putExtra("Position", pos);
        // MainActivity gets the open-note flag and the index into the newest-first list shown
        // here.
        PendingIntent open = PendingIntent.getActivity(context, 0, in,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return open;

    }

    public PendingIntent createPrevNoteIntent(Context context, int pos) {
        Intent active = new Intent(context, LargeStickyWidgetProvider.class);
        active.putExtra("Position", pos);
        active.setAction("com.gs.stickit.SHOW_PREV_NOTE");

        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                0, active, PendingIntent.FLAG_UPDATE_CURRENT);

        return actionPendingIntent;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Next and previous read back the Position extra, which is 0 if absent, and step from it;
        // reload starts again at the first note.
        if (intent.getAction().equals("com.gs.stickit.SHOW_NEXT_NOTE")) {

            int pos = intent.getExtras().getInt("Position");
            showNote(context, pos, false, true);

        } else if (intent.getAction().equals("com.gs.stickit.SHOW_PREV_NOTE")) {

            int pos1 = intent.getExtras().getInt("Position");
            showNote(context, pos1, true, false);

        } else if (intent.getAction().equals("com.gs.stickit.RELOAD_ALL_NOTES")) {
            showNote(context, 0, false, false);
        }

        // Passing every intent on lets AppWidgetProvider dispatch the standard widget broadcasts,
        // such as update requests that reach onUpdate.
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Ignores appWidgetIds and shows the newest note, resetting paging on all instances.
        showNote(context, 0, false, false);

    }
}
