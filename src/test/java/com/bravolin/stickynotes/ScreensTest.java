/*
 * Robolectric tests for exporting a note as an image, the theme menu, the settings list and the
 * local backup and restore screen. setUp seeds two notes and links the app's data folders to a
 * fresh sibling folder through AndroidHost.DataDirectory. It also mounts external storage, grants
 * write permission and clears FileProvider's static cache, so every test starts with empty
 * storage. tearDown resets the storage state, because one test switches it to read-only and
 * removed. sharedIntent checks that a share goes through a chooser wrapping a content URI from the
 * app's provider.
 */
package com.bravolin.stickynotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bravolin.stickynotes.activity.BackupRestoreActivity;
import com.bravolin.stickynotes.activity.DropBoxBackupActivity;
import com.bravolin.stickynotes.activity.ExportAsImageActivity;
import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.activity.SettingActivity;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.design.Slider;
import com.bravolin.stickynotes.faststicky.ChatHeadService;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.DataDirectory.class)
public class ScreensTest {
    private Application app;
    private NoteDatabaseHelper db;
    private File ext;

    @BeforeClass
    public static void noRemoteConfig() {
        System.setProperty("config.base.url", "http://127.0.0.1:9/");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrefUtils.putBoolean(app, "firstGuide", false);
        db = new NoteDatabaseHelper(app);
        // Two notes give the restore test a count to compare after one is deleted.
        db.insertNote(new Note(1, "first note", 0, 0, 0, 18, 0, 0, 1000, 1000));
        db.insertNote(new Note(2, "second note", 1, 0, 0, 18, 0, 0, 2000, 2000));
        // The data folder is linked beside the app's own data directory, so external storage and
        // the database live under that folder for this test.
        AndroidHost.DataDirectory.link(app, new File(app.getDataDir().getParentFile(), "android-data"));
        // Storage must report mounted, or the backup screen disables its buttons, as the last test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider caches its roots statically; each test here has new app folders, as a fresh install would.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        // Resets the external storage state, so read-only or removed states from one test do not
        // reach the next.
        ShadowEnvironment.reset();
    }

    /**
     * Consumes the next started activity; it must be a chooser whose wrapped intent has the given
     * type and a content URI under the app's provider authority. The inner intent is returned so
     * callers can check its target package.
     */
    private static Intent sharedIntent(Activity from, String type) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.bravolin.stickynotes.provider", stream.getAuthority());
        return share;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getView with no recycled view builds a fresh row to pass as the clicked view; idling lets
     * the dialog's click handling finish.
     */
    private static void pickFromLatestDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listViewMenu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exportNoteAsImage() throws Exception {
        // The note reaches the export screen as the "Note" extra, and its text fills the editor.
        Note note = new Note(7, "export me", 2, Color.BLUE, 0, 18, 0, 0, 1000, 1000);
        ExportAsImageActivity a = Robolectric.buildActivity(ExportAsImageActivity.class,
                new Intent(app, ExportAsImageActivity.class).putExtra("Note", note)).setup().get();
        EditText content = a.findViewById(R.id.edtTextContent);
        assertEquals("export me", content.getText().toString());

        a.findViewById(R.id.floatingActionButtonSize).performClick();
        ((Slider) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarFontSize)).setProgress(20);
        assertEquals(30 * a.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);
        a.findViewById(R.id.floatingActionButtonFont).performClick();
        ShadowLooper.idleMainLooper();
        pickFromLatestDialog(1);
        // Row 1 of the font dialog must change the typeface away from the sans-serif one.
        assertNotEquals(Typeface.SANS_SERIF, content.getTypeface());
        a.findViewById(R.id.floatingActionButtonAlign).performClick();
        pickFromLatestDialog(1);
        // The mask keeps only horizontal gravity, since vertical bits may also be set on the
        // editor.
        assertEquals(Gravity.CENTER_HORIZONTAL, content.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        a.findViewById(R.id.floatingActionButtonSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        // The image is written under the external "StickyNote" folder; only .png files are
        // counted, so exactly one save is expected.
        File[] saved = new File(ext, "StickyNote").listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        // The file name is six underscore-separated digit groups after "StickyNote_", then ".png".
        assertTrue(saved[0].getName().matches("StickyNote_(\\d+_){5}\\d+\\.png"));
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(saved[0].toPath()), 0, head, 0, 4);
        // The first four bytes must be the PNG file signature, proving an image was actually
        // encoded.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        a.findViewById(R.id.floatingActionButtonShare).performClick();
        ShadowLooper.idleMainLooper();
        // The general share leaves the package unset, so the chooser may offer any app.
        assertNull(sharedIntent(a, "image/png").getPackage());

        a.findViewById(R.id.floatingActionButtonFacebook).performClick();
        ShadowLooper.idleMainLooper();
        // With no Facebook package installed, the button starts nothing; once a package is
        // registered, the share targets it.
        assertNull(shadowOf(a).getNextStartedActivity());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        a.findViewById(R.id.floatingActionButtonFacebook).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.facebook.katana", sharedIntent(a, "image/png").getPackage());
    }

    @Test
    public void themeMenuCyclesAndRestarts() {
        // Starting from theme 7, each menu click advances by one and wraps: 7 to 8, then 8 to 0.
        PrefUtils.putInt(app, "SelectedTheme", 7);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] expected = {8, 0};
        int[] styles = {R.style.AppTheme9, R.style.AppTheme1};
        for (int i = 0; i < 2; i++) {
            shadowOf(home).clickMenuItem(R.id.action_theme);
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], PrefUtils.getInt(app, "SelectedTheme", -1));
            assertTrue(home.isFinishing());
            // Changing the theme finishes the activity and starts a new MainActivity; building
            // from that intent shows the applied style, AppTheme9 for 8 and AppTheme1 for 0.
            Intent restart = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals(styles[i], (int) shadowOf(home).callGetThemeResId());
        }
    }

    private void clickPreference(SettingActivity s, int position) {
        // Preferences appear as rows in android.R.id.list, so a position picks a preference by its
        // order on the screen.
        ListView list = s.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsSwitchAndScreens() {
        // With overlay permission granted, preference 0 toggles "fastSticky", shows "On" or "Off"
        // and starts or stops ChatHeadService to match.
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        clickPreference(s, 0);
        assertTrue(PrefUtils.getBoolean(app, "fastSticky", false));
        assertEquals("On", ShadowToast.getTextOfLatestToast());
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        clickPreference(s, 0);
        assertFalse(PrefUtils.getBoolean(app, "fastSticky", true));
        assertEquals("Off", ShadowToast.getTextOfLatestToast());
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Without overlay permission, the same preference sends the user to the system overlay
        // permission screen instead.
        ShadowSettings.setCanDrawOverlays(false);
        clickPreference(s, 0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(s).getNextStartedActivity().getAction());
        // Preferences 1 and 2 open the local backup screen and the Dropbox screen.
        clickPreference(s, 1);
        assertEquals(BackupRestoreActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        clickPreference(s, 2);
        assertEquals(DropBoxBackupActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupRestoreAndShareDatabase() {
        BackupRestoreActivity a = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        File backupDir = new File(ext, "MyStickyNotes/backup");
        // Before any backup the status names the missing folder and restore stays disabled.
        assertEquals("No backup found in " + backupDir.getAbsolutePath(), text(a, R.id.backup_status));
        assertFalse(a.findViewById(R.id.restore_from_sdcard).isEnabled());

        a.findViewById(R.id.backup_to_sdcard).performClick();
        File backup = new File(backupDir, "StickyNotes");
        // The backup is a copy of the "StickyNotes" database file, so the lengths must match.
        assertEquals(app.getDatabasePath("StickyNotes").length(), backup.length());
        assertEquals("Backup found in " + backupDir.getAbsolutePath(), text(a, R.id.backup_status));
        assertTrue(text(a, R.id.backup_date).startsWith("Backed up on "));
        assertTrue(a.findViewById(R.id.restore_from_sdcard).isEnabled());

        // Deleting a note and then restoring must bring the count back to two; a new helper reads
        // the restored file.
        db.deleteNote(2);
        a.findViewById(R.id.restore_from_sdcard).performClick();
        assertEquals("Backup Restore Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new NoteDatabaseHelper(app).getAllNotes().size());

        a.findViewById(R.id.share_backup).performClick();
        // Sharing the backup sends it as a zip through the same provider.
        sharedIntent(a, "application/zip");
    }

    @Test
    public void backupStatusBranchesAndRestoreWithoutBackup() {
        // Restoring with no backup file toasts a failure and leaves both notes untouched.
        Utils.restoreDatabase(app);
        assertEquals("Unable To Restore", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getAllNotes().size());
        // A directory at the backup file's own path makes the copy fail, giving "Unable To
        // Backup".
        new File(ext, "MyStickyNotes/backup/StickyNotes").mkdirs();
        Robolectric.buildActivity(BackupRestoreActivity.class).setup().get().findViewById(R.id.backup_to_sdcard).performClick();
        assertEquals("Unable To Backup", ShadowToast.getTextOfLatestToast());

        // Read-only storage shows the media status view and disables backup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        BackupRestoreActivity readOnly = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, readOnly.findViewById(R.id.external_media_status).getVisibility());
        assertFalse(readOnly.findViewById(R.id.backup_to_sdcard).isEnabled());

        // Removed storage gets its own status text, disables both buttons and hides the media
        // status view.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BackupRestoreActivity removed = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        assertEquals("SD card is not accessible", text(removed, R.id.backup_status));
        assertFalse(removed.findViewById(R.id.backup_to_sdcard).isEnabled());
        assertFalse(removed.findViewById(R.id.restore_from_sdcard).isEnabled());
        assertEquals(View.GONE, removed.findViewById(R.id.external_media_status).getVisibility());
    }
}
