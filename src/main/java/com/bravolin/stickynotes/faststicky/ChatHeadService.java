/*
 * A foreground service that keeps a floating chat-head view on screen; tapping the view opens
 * AddNoteActivity. onCreate promotes the service to the foreground, onStartCommand inflates the
 * view once and hands it to a ChatHeadManager, and onDestroy releases it. The "isRunning"
 * preference is set true on each start command and false on destroy. The service registers itself
 * as the manager's ChatHeadListener, and onClosed clears "fastSticky" and stops the service.
 */
package com.bravolin.stickynotes.faststicky;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.activity.AddNoteActivity;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;

public class ChatHeadService extends Service implements ChatHeadListener{
    /**
     * Non-null while a chat head is shown; it also guards against adding a second head.
     */
    private ChatHeadManager chatHeadManager;
    View chatHeadView;
    public ChatHeadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when it is started.
        return null;
    }

    /**
     * IMPORTANCE_NONE and PRIORITY_MIN keep the required foreground notification as unobtrusive as
     * the platform allows; it uses notification id 2.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startForegroundNotification(Context context){

        String channelId = "com.bravolin.sticky";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O a notification channel must exist before startForeground; older versions
        // accept a bare Notification under a different id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification(ChatHeadService.this);
        } else {
            startForeground(9083150, new Notification());
        }

    }

    @Override
    public void onDestroy() {
        // The view is released before the flag is cleared, so "isRunning" stays true until
        // teardown is finished.
        releaseChatHead();
        setRunning(false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setRunning(true);

        // A repeated start while the head is showing returns START_STICKY and adds nothing.
        if (chatHeadManager != null) {
            return START_STICKY;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        LayoutInflater inflater = LayoutInflater.from(this);
        chatHeadView = inflater.inflate(R.layout.chathead, null);

        chatHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ChatHeadService", "Clicked");

                try {
                    Analytics analytics = Analytics.getInstance(ChatHeadService.this);
                    analytics.logEvent("add_note_chat_head", "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                Intent i = new Intent(ChatHeadService.this, AddNoteActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        chatHeadManager = new ChatHeadManager(this, this);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // Resolves the theme's iconDelete attribute to a drawable resource id for the manager's
        // delete target.
        theme.resolveAttribute(R.attr.iconDelete, typedValue, true);
        chatHeadManager.setDeleteIcon(typedValue.resourceId);
        ChatHeadManager.ViewParams params = new ChatHeadManager.ViewParams();
        // The cast truncates: at density 2.625 the margin is 42 px, and at density 2.0 it is 32
        // px.
        int margin = (int) (16 * metrics.density); // 16dp to pixels
        params.margin = margin;

        chatHeadManager.addChatHead(chatHeadView, params);
        // The first start returns REDELIVER_INTENT, while later starts return START_STICKY, so
        // restart behaviour depends on which path ran.
        return Service.START_REDELIVER_INTENT;
    }

    private void releaseChatHead() {
        if (chatHeadManager != null) {
            chatHeadManager.release();
            // Nulling the field makes a second release do nothing and lets a later start build a
            // fresh head.
            chatHeadManager = null;
        }
    }

    private void setRunning(boolean running) {
        PrefUtils.putBoolean(getApplicationContext(), "isRunning", running);
    }

    @Override
    public void onPositionChanged(boolean moving, int deltaX, int deltaY) {

    }

    @Override
    public void onClosed() {
        PrefUtils.putBoolean(this,"fastSticky",false);
        Utils.logEvent("tag", "here it finidh");
        // stopSelf leads to onDestroy, which releases the head and sets "isRunning" to false.
        stopSelf();
    }
}
