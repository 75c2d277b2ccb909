/*
 * When the broadcast arrives, reads every row of the Notes table. For each note whose reminder
 * time is still in the future, it schedules an alarm again through AlarmScheduler, using the first
 * 20 characters of the note text as the alarm title.
 */
package com.bravolin.stickynotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.util.AlarmScheduler;

public class BootDeviceReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NoteDatabaseHelper dbHelper = new NoteDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String tableName = "Notes";
        Cursor cursor = db.query(tableName, new String[]{"*"}, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long reminder = cursor.getLong(cursor.getColumnIndex("reminder"));
                // Reminders at or before the current time, including 0 for notes without one, are
                // skipped.
                if (reminder > System.currentTimeMillis()) {
                    int id_ = cursor.getInt(cursor.getColumnIndex(NoteDatabaseHelper.COL_ID));
                    AlarmScheduler scheduler = new AlarmScheduler(context);
                    String title = cursor.getString(cursor.getColumnIndex(NoteDatabaseHelper.COL_TEXT));
                    // Math.min keeps substring in range: a 12-character note gives its whole text,
                    // and a 50-character note gives characters 0 to 19.
                    scheduler.scheduleAlarm(reminder, id_, title.substring(0, Math.min(20, title.length())));

                }
            }
        }
        // Closes the cursor and the database opened for this one pass.
        if (cursor != null) cursor.close();
        db.close();
    }
}
