/*
 * Serves as the base activity that applies the saved theme, binds the toolbar and switches a
 * floating bubble on and off across the lifecycle. Settings are read through PrefUtils under the
 * keys "SelectedTheme", "fastSticky" and "isRunning". When the activity pauses with fastSticky on
 * and no bubble running, the bubble is started through Utils, or the overlay settings screen is
 * opened first if that permission is missing. onActivityResult finishes that permission round
 * trip. onStart and onRestart stop a running bubble whenever an activity comes back into view.
 */
package com.bravolin.stickynotes.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request code shared by requestOverlayPermission and onActivityResult to recognise the
     * overlay settings result.
     */
    public static int overlayRequestCode = 1234;
    Toolbar toolbar;

    /**
     * Request permission to manage overlays
     */
    private void requestOverlayPermission(int code) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package: URI opens the overlay permission page for this app rather than the general
        // list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, code);
    }

    /**
     * setup Toolbar to activity
     */
    public void setupToolbar(Activity activity) {
        // Callers pass themselves after setContentView; the layout must contain R.id.toolbar for
        // it to be found.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * onActivity Result for permission
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logEvent("tag", "result");
        // resultCode is not consulted; the overlay permission is checked again, so the bubble
        // starts only if the user actually granted it.
        if (requestCode == overlayRequestCode && Utils.canDrawOverlays(getApplicationContext())) {
            Utils.logEvent("tag", "result ok");
            Utils.startChatHead(this);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so views are created with it; a missing
        // preference selects index 0.
        setTheme(Utils.getThemeResource(PrefUtils.getInt(getApplicationContext(), "SelectedTheme", 0)));
        super.onCreate(savedInstanceState);
    }

    /**
     * On Pause enable Bubble
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The isRunning check keeps a second bubble from being started while one is already shown.
        if (PrefUtils.getBoolean(getApplicationContext(), "fastSticky", false) && !PrefUtils.getBoolean(getApplicationContext(), "isRunning", false)) {
            // Without overlay permission the system settings screen opens instead.
            // onActivityResult starts the bubble if the permission was granted there.
            if (!Utils.canDrawOverlays(getApplicationContext())) {
                requestOverlayPermission(overlayRequestCode);
            } else {
                Utils.startChatHead(this);
            }
        }
    }

    /**
     * On restart disable bubble
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (PrefUtils.getBoolean(getApplicationContext(), "isRunning", false)) {
            Utils.stopChatHead(this);
        }
    }

    /**
     * On start disable bubble
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, including right after onRestart, so
        // the bubble is hidden whenever an app screen is in front.
        if (PrefUtils.getBoolean(getApplicationContext(), "isRunning", false))
            Utils.stopChatHead(this);
    }
}
