/*
 * Robolectric tests for the Dropbox backup screen against a folder-backed stub, the floating chat
 * head service, and the large widget's paging, launching and reloading. setUp makes AsyncTasks run
 * inline on the calling thread; their results are still posted to the main looper, so tests idle
 * it after each click. A TemporaryFolder gives the Dropbox test its own data and cloud folders.
 * The chat head test counts windows in the window manager to find the head and the delete mark it
 * adds and removes.
 */
package com.bravolin.stickynotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.stickynotes.activity.AddNoteActivity;
import com.bravolin.stickynotes.activity.BackupRestoreActivity;
import com.bravolin.stickynotes.activity.DropBoxBackupActivity;
import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.faststicky.ChatHeadService;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;
import com.bravolin.stickynotes.widget.LargeStickyWidgetProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Gives each test fresh folders that are deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private NoteDatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new NoteDatabaseHelper(app);
        // Running tasks inline finishes background work inside the click; idling the looper then
        // delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void addNote(int id, String text, long created) {
        db.insertNote(new Note(id, text, 0, 0, 0, 20, 0, 0, created, created));
    }

    @Test
    @Config(shadows = AndroidHost.DataDirectory.class)
    public void dropboxSignsInUploadsAndRestores() throws Exception {
        // External storage and the database live under a temporary folder for this test only.
        AndroidHost.DataDirectory.link(app, tmp.newFolder("android-data"));
        File cloud = tmp.newFolder("dropbox");
        // The stub treats this folder as the signed-in account's storage; pointing it elsewhere
        // later acts as a second account.
        System.setProperty("dropbox.stub.dir", cloud.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addNote(1, "kept in the cloud", 1000);
        // A local backup is made first because the upload sends that file, checked byte for byte
        // below.
        Utils.backupDatabase(app);
        File backup = new File(Environment.getExternalStorageDirectory(), "MyStickyNotes/backup/StickyNotes");
        assertTrue(backup.isFile());

        ActivityController<DropBoxBackupActivity> controller = Robolectric.buildActivity(DropBoxBackupActivity.class).setup();
        DropBoxBackupActivity activity = controller.get();
        Button login = activity.findViewById(R.id.authorize), upload = activity.findViewById(R.id.backup),
                restore = activity.findViewById(R.id.restore);
        assertFalse(upload.isEnabled());
        login.performClick();
        // Pausing and resuming returns to the screen as after sign-in, which finishes the login
        // and enables upload and restore.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Dropbox User Logout", login.getText().toString());
        assertTrue(upload.isEnabled() && restore.isEnabled());

        // Nothing has been uploaded yet, so the first restore must fail.
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Failed to download file", ShadowToast.getTextOfLatestToast());

        upload.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Backup Done Successfully", ShadowToast.getTextOfLatestToast());
        // The upload lands in the account folder as "stickynotes", identical to the local backup.
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(new File(cloud, "stickynotes").toPath()));

        // A note added after the upload is lost when the restore replaces the database, leaving
        // only the first note.
        addNote(2, "written after the upload", 2000);
        restore.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Backup Restore Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllNotes().size());
        assertEquals("kept in the cloud", db.getAllNotes().get(0).getContent());

        // The first click logs out; the second, after switching folders, signs in to the other
        // account, which then receives the upload.
        login.performClick();
        File otherAccount = tmp.newFolder("dropbox-other");
        System.setProperty("dropbox.stub.dir", otherAccount.getPath());
        login.performClick();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        upload.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(otherAccount, "stickynotes").isFile());
    }

    private static void touch(View view, int action, float x, float y) {
        // A down time of 0 and the current event time are enough here; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void chatHeadFloatsInBackgroundOpensNoteAndClosesOnDeleteMark() {
        // With "fastSticky" on and overlays allowed, pausing an activity starts ChatHeadService,
        // as the next assertion shows.
        PrefUtils.putBoolean(app, "fastSticky", true);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(BackupRestoreActivity.class).setup().pause();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), start.getComponent().getClassName());

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        // The existing window count locates the head, the first window the service adds.
        int screens = windows.getViews().size();
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, start).create().startCommand(0, 1).get();
        assertEquals(screens + 1, windows.getViews().size());
        View head = windows.getViews().get(screens);
        assertTrue(PrefUtils.getBoolean(app, "isRunning", false));

        // Down and up at the same point count as a tap, which opens AddNoteActivity.
        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        touch(head, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(AddNoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DisplayMetrics screen = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(screen);
        // The drag target is centred horizontally, 64 dp above the bottom of the screen.
        float markX = screen.widthPixels / 2f, markY = screen.heightPixels - 64 * screen.density;
        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        touch(head, MotionEvent.ACTION_MOVE, markX, markY);
        // Dragging shows the delete mark as one extra window; releasing over it removes both
        // windows, switches "fastSticky" off and stops the service.
        assertEquals(screens + 2, windows.getViews().size());
        touch(head, MotionEvent.ACTION_UP, markX, markY);
        assertEquals(screens, windows.getViews().size());
        assertFalse(PrefUtils.getBoolean(app, "fastSticky", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = AndroidHost.WidgetHost.class)
    public void widgetPagesNotesOpensThemAndReloads() {
        // Later created times sort first, so the widget opens on "newest" as page 1 of 3.
        addNote(1, "oldest", 1000);
        addNote(2, "middle", 2000);
        addNote(3, "newest", 3000);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(LargeStickyWidgetProvider.class, R.layout.large_sticky_widget));
        assertEquals("newest", text(widget, R.id.widget_content));
        assertEquals("1/3", text(widget, R.id.widget_number));

        widget.findViewById(R.id.next_note).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("middle", text(widget, R.id.widget_content));
        assertEquals("2/3", text(widget, R.id.widget_number));
        widget.findViewById(R.id.prev_note).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/3", text(widget, R.id.widget_number));

        // Tapping the content asks MainActivity to open a note, with the shown page's zero-based
        // index as "Position".
        widget.findViewById(R.id.widget_content).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.cg.intent.action.OPEN_NOTE", false));
        assertEquals(0, open.getIntExtra("Position", -1));
        widget.findViewById(R.id.add_note_sticky).performClick();
        assertEquals(AddNoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With "addNoteMenu" off, saving a new note must refresh the widget to show it first, as
        // page 1 of 4.
        PrefUtils.putBoolean(app, "addNoteMenu", false);
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.editTextContent)).setText("just added");
        add.findViewById(R.id.buttonSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("just added", text(widget, R.id.widget_content));
        assertEquals("1/4", text(widget, R.id.widget_number));
    }
}
