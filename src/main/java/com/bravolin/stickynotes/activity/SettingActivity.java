/*
 * Shows the settings screen on the framework PreferenceActivity. A lazily created
 * AppCompatDelegate adds the toolbar, action bar and AppCompat views, and the content-view, menu
 * and lifecycle overrides all forward to it. onCreate applies the saved theme, installs the
 * delegate and sets a layout holding the toolbar. It then loads the preferences XML and attaches
 * the click handlers. The fastSticky switch stores its state and starts or stops the floating
 * bubble, opening the overlay permission screen when needed. The two backup preferences log an
 * analytics event and open the local or Dropbox backup screen.
 */
package com.bravolin.stickynotes.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.ui.CustomToast;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;

/**
 * Displays the setting screen.
 */
public class SettingActivity extends PreferenceActivity {

    /**
     * Request code sent with the overlay permission settings screen.
     */
    public static int overlayRequestCode = 1234;
    SwitchPreference fastStickySwitch;
    Preference backupPreference;
    Preference sdCardBackupPreference;
    private AppCompatDelegate appCompatDelegate;

    /**
     * Creates the delegate on first use so that each forwarding method shares one instance for the
     * activity's lifetime.
     */
    private AppCompatDelegate getDelegate() {
        if (appCompatDelegate == null) {
            appCompatDelegate = AppCompatDelegate.create(this, null);
        }
        return appCompatDelegate;
    }

    private void requestOverlayPermission(int code) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, code);
    }

    /**
     * to update FastSticky Button state
     */
    private void updateFastStickyState() {
        // Syncs the switch with the stored preference, which defaults to off when absent.
        if (PrefUtils.getBoolean(this, "fastSticky", false))
            fastStickySwitch.setChecked(true);
        else
            fastStickySwitch.setChecked(false);
        try {
            // Logs "1" or "0" for the switch state; any analytics failure is caught and printed so
            // it never stops the screen from opening.
            Analytics.getInstance(this).logEvent("fast_sticky_enable", "isEnable", fastStickySwitch.isChecked() ? "1" : "0", "device_info", Utils.getDeviceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPreferences() {
        fastStickySwitch = (SwitchPreference) findPreference("fastSticky");
        fastStickySwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads the switch's current checked state and stores it under the same key
                // BaseActivity checks on pause.
                SwitchPreference mySwitch = (SwitchPreference) preference;
                PrefUtils.putBoolean(SettingActivity.this, "fastSticky", mySwitch.isChecked());
                // The key was just written, so the default true is never used here.
                if (PrefUtils.getBoolean(SettingActivity.this, "fastSticky", true)) {
                    if (!Utils.canDrawOverlays(getApplicationContext())) {
                        // The settings screen opens for the overlay permission, and "On" is still
                        // shown even before the user answers.
                        requestOverlayPermission(overlayRequestCode);
                    } else {
                        Utils.startChatHead(SettingActivity.this);
                    }
                    showToast("On");
                } else {
                    Utils.stopChatHead(SettingActivity.this);
                    showToast("Off");
                }
                // Returning false leaves the preference's default click handling in place.
                return false;
            }
        });

        sdCardBackupPreference = findPreference("prefs_sd_card_backup");
        sdCardBackupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Analytics.getInstance(SettingActivity.this).logEvent("manual_backup", "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // open the backup restore screen
                Intent intent =
                        new Intent(SettingActivity.this, BackupRestoreActivity.class);
                // Opened for a result with request code 2.
                startActivityForResult(intent, 2);
                return false;
            }
        });


        backupPreference = findPreference("prefs_backup");


        backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Analytics.getInstance(SettingActivity.this).logEvent("backup", "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Dropbox screen is opened without a request code.
                Intent intent = new Intent(SettingActivity.this, DropBoxBackupActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Each content-view and menu call goes through the delegate so views land in the
        // AppCompat-managed layout.
        getDelegate().addContentView(view, params);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    public void showToast(String msg) {
        CustomToast.showToast(this, msg);
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //setup Theme
        setTheme(Utils.getThemeResource(PrefUtils.getInt(getApplicationContext(), "SelectedTheme", 0)));
        // installViewFactory must run before super.onCreate so AppCompat can inflate its widget
        // versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the delegate override; the layout must contain R.id.toolbar.
        setContentView(R.layout.toolbar);
        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preferences must be loaded before setupPreferences, since findPreference only finds keys
        // that are already loaded.
        addPreferencesFromResource(R.xml.preferences);
        //setup preferences
        setupPreferences();
        //update fast sticky button state
        updateFastStickyState();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is destroyed after the framework's own teardown.
        getDelegate().onDestroy();
    }

    /**
     * Called when a menu item is selected, return a boolean value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwards post-create so the delegate can finish setting up its action bar.
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

}
