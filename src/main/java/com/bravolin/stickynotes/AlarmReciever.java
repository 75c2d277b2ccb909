/*
 * Handles reminder broadcasts in one of two ways, chosen by the "StopAlarm" extra. Without it,
 * onReceive stores the NotificationManager in a static field, reads the note title and id, and
 * calls showNotification. showNotification posts a notification that opens MainActivity for that
 * note. With StopAlarm set, it only stops the shared static player if it is playing.
 * showNotification reads the static manager, so onReceive has to set it before the first call.
 */
package com.bravolin.stickynotes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bravolin.stickynotes.activity.MainActivity;

public class AlarmReciever extends BroadcastReceiver {

    /**
     * Assigned only in onReceive's notify branch; showNotification dereferences it without a null
     * check.
     */
    private static NotificationManager notificationManager;

    /**
     * Static so that a later StopAlarm broadcast, handled by a fresh receiver instance, reaches
     * the same player.
     */
    static MediaPlayer player;

    public void showNotification(int id_alarm, Context context, String content, int noteId) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("id", noteId); //note id for opening activity
        notificationIntent.putExtra("Reminder", true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses one PendingIntent
        // and overwrites its extras with the newest note id.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // From Android 8 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("reminders", "Reminders", NotificationManager.IMPORTANCE_HIGH));
        }
        // setContentIntent is called twice; the later call with the back-stack pendingIntent is
        // the one that takes effect.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, "reminders")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(content)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(PendingIntent.getActivity(context, id_alarm, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSound(ringTone)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The notification id is fixed at 10, so a new reminder replaces any reminder notification
        // still showing.
        notificationManager.notify(10, builder.build());

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // A missing "StopAlarm" key reads as false, so an ordinary reminder intent takes the
        // notify branch.
        if (!extras.getBoolean("StopAlarm")) {
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String content = extras.getString("title");
            int noteId = extras.getInt("id");
            // 101 becomes id_alarm, which is used only as the request code of the first content
            // intent.
            showNotification(101, context, content, noteId);
        } else {
            // stop Alarm
            if (player != null && player.isPlaying()) {
                Log.d("AlarmReciever", "StopAlarm");
                player.stop();
            }
        }
    }
}
