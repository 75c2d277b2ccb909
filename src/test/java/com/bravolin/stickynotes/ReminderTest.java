/*
 * Robolectric tests for note reminders and their surroundings: setting a reminder in the dialog,
 * the alarm it schedules, the notification that alarm raises and the note the notification opens,
 * plus refusing a past time, cancelling by switching off, rescheduling after boot, widget paging
 * and the date helpers. Each test seeds notes straight into the database with note(), builds
 * MainActivity through home(), then clicks real views. After each step that posts work, it idles
 * the main looper so that work has run before the assertions. openedNote drains the
 * started-activity queue to check which note a launch selects.
 */
package com.bravolin.stickynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.dialogs.ReminderDialog;
import com.bravolin.stickynotes.fragment.ViewNotesActivity;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.AlarmScheduler;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;
import com.bravolin.stickynotes.widget.LargeStickyWidgetProvider;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.WidgetHost.class)
public class ReminderTest {
    /**
     * One hour in milliseconds, used to bound alarm trigger times relative to the wall clock.
     */
    private static final long HOUR = 3600_000L;
    private Application app;
    private NoteDatabaseHelper db;
    private AlarmManager alarms;

    @BeforeClass
    public static void noRemoteConfig() {
        // Runs once before the class, so every activity built in these tests sees the loopback
        // address in "config.base.url".
        System.setProperty("config.base.url", "http://127.0.0.1:9/");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stored before any activity is built, so MainActivity starts with "firstGuide" already
        // false.
        PrefUtils.putBoolean(app, "firstGuide", false);
        db = new NoteDatabaseHelper(app);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The created time is also passed as the modified time; a reminder of 0 is the "no reminder"
     * value that later assertions read back. The note is inserted and the same object is returned
     * for passing to dialogs.
     */
    private Note note(int id, String text, long created, long reminder) {
        Note n = new Note(id, text, 0, 0, 0, 18, 0, reminder, created, created);
        db.insertNote(n);
        return n;
    }

    private MainActivity home(Intent intent) {
        // setup() drives create, start and resume; idling then runs whatever those posted, such as
        // loading the list, before the caller touches the screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private ReminderDialog reminderDialog(MainActivity host, Note n) {
        // Shown on the host's fragment manager because the date and time pickers are later looked
        // up by tag in that same manager.
        ReminderDialog d = new ReminderDialog(host, n, host.getSupportFragmentManager());
        d.show();
        ShadowLooper.idleMainLooper();
        return d;
    }

    private Intent openedNote(MainActivity from, int expectedId) {
        Intent started;
        // Skips any other activities MainActivity started, such as ones from its own startup,
        // until ViewNotesActivity or an empty queue; an empty queue fails the assertNotNull below.
        while ((started = shadowOf(from).getNextStartedActivity()) != null
                && !ViewNotesActivity.class.getName().equals(started.getComponent().getClassName())) { }
        assertNotNull("ViewNotesActivity started", started);
        // The launch carries the whole note list under "Note" and an index under "Position"; a
        // missing index gives -1 and get throws instead of passing.
        ArrayList<Note> list = (ArrayList<Note>) started.getSerializableExtra("Note");
        assertEquals(expectedId, list.get(started.getIntExtra("Position", -1)).getId());
        return started;
    }

    @Test
    public void reminderIsSetNotifiedAndOpensThatNote() {
        // The reminded note is the middle of three, so get(1) on the reloaded list finds it
        // whether the list runs in ascending or descending creation order.
        note(1, "first note", 1000, 0);
        Note reminded = note(2, "buy milk and bread before the shop closes", 2000, 0);
        note(3, "third note", 3000, 0);
        MainActivity host = home(new Intent(app, MainActivity.class));
        ReminderDialog dialog = reminderDialog(host, reminded);

        dialog.findViewById(R.id.buttonDate).performClick();
        ShadowLooper.idleMainLooper();
        // The date picker registers under the tag "Datepickerdialog"; the time picker below is
        // found under the same tag.
        DatePickerDialog datePicker = (DatePickerDialog) host.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based and are passed through unchanged, as the picker expects.
        datePicker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Utils.formatTimeWith(tomorrow.getTimeInMillis(), "EEE, dd/MM/yyyy"),
                ((TextView) dialog.findViewById(R.id.buttonDate)).getText().toString());

        // The time is read before opening the picker, so confirming without a change must leave
        // the button text identical.
        String shownTime = ((TextView) dialog.findViewById(R.id.buttonTime)).getText().toString();
        dialog.findViewById(R.id.buttonTime).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment timePicker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        timePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(shownTime, ((TextView) dialog.findViewById(R.id.buttonTime)).getText().toString());

        ((SwitchCompat) dialog.findViewById(R.id.toggleButtonReminder)).setChecked(true);
        // With the switch on and a future date, OK saves the reminder and closes the dialog.
        dialog.findViewById(R.id.buttonOK).performClick();
        assertFalse(dialog.isShowing());

        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Tomorrow at the dialog's time falls about one day ahead; the 22 to 25 hour window gives
        // slack either side, for example now plus 24 hours less a few minutes still passes.
        assertTrue(alarm.triggerAtTime > now + 22 * HOUR && alarm.triggerAtTime < now + 25 * HOUR);
        // A fresh helper reads the persisted row, and its reminder must equal the alarm's trigger
        // time exactly.
        long stored = new NoteDatabaseHelper(app).getAllNotes().get(1).getReminder();
        assertEquals(alarm.triggerAtTime, stored);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm title is the note text cut to 20 characters: "buy milk and bread b" is exactly
        // the first 20.
        assertEquals("buy milk and bread b", fired.getStringExtra("title"));
        // Broadcasting the saved intent by hand stands in for the alarm going off; the receiver
        // posts notification id 10.
        app.sendBroadcast(fired);
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(10);
        assertEquals("buy milk and bread b", shadowOf(shown).getContentTitle().toString());
        // The notification's channel must exist in the manager, as Android 8 and later require
        // before a notification shows.
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));

        Intent[] tapped = shadowOf(shown.contentIntent).getSavedIntents();
        // A pending intent may hold a back stack of intents; the last one is the activity that
        // opens on top.
        Intent tap = tapped[tapped.length - 1];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity opened = home(tap);
        boolean stopSent = false;
        // Any broadcast carrying StopAlarm true counts, since other broadcasts may also have been
        // sent.
        for (Intent b : shadowOf(app).getBroadcastIntents())
            stopSent |= b.getBooleanExtra("StopAlarm", false);
        assertTrue(stopSent);
        openedNote(opened, 2);
    }

    @Test
    public void pastTimeIsRefusedAndSwitchingOffCancels() {
        // With no changes, the dialog's own date and time are not in the future, so OK must be
        // refused.
        Note n = note(1, "call mum", 1000, 0);
        MainActivity host = home(new Intent(app, MainActivity.class));
        ReminderDialog dialog = reminderDialog(host, n);
        ((SwitchCompat) dialog.findViewById(R.id.toggleButtonReminder)).setChecked(true);
        dialog.findViewById(R.id.buttonOK).performClick();
        assertEquals("Past Time Set", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The refusal stores nothing: the reminder stays 0 and no alarm exists.
        assertEquals(0, db.getAllNotes().get(0).getReminder());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        long future = System.currentTimeMillis() + 5 * HOUR;
        // The note is stored with a future reminder and its alarm is scheduled directly, so the
        // viewer's dialog must open with the switch on.
        note(2, "dentist", 2000, future);
        new AlarmScheduler(app).scheduleAlarm(future, 2, "dentist");
        PrefUtils.putBoolean(app, "SwipeGuide", false);
        // Position 1 opens the same list entry that get(1) reads below.
        ActivityController<ViewNotesActivity> viewer = NoteScreensTest.viewNotes(db.getAllNotes(), 1);
        // Menu row 2 of the note viewer opens the reminder dialog picked up as the latest dialog.
        HomeScreenTest.pick(NoteScreensTest.openMenu(NoteScreensTest.page(viewer.get())), R.id.listViewMenu, 2);
        ReminderDialog off = (ReminderDialog) ShadowDialog.getLatestDialog();
        SwitchCompat toggle = off.findViewById(R.id.toggleButtonReminder);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        off.findViewById(R.id.buttonOK).performClick();
        assertFalse(off.isShowing());
        assertEquals(0, db.getAllNotes().get(1).getReminder());
        // Switching off and confirming both clears the stored reminder and cancels the scheduled
        // alarm.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        viewer.pause().stop().destroy();
        // Tearing down the viewer must not write a reminder back.
        assertEquals(0, db.getAllNotes().get(1).getReminder());
    }

    @Test
    public void bootReschedulesOnlyFutureReminders() {
        long future = System.currentTimeMillis() + 3 * HOUR;
        // A reminder one hour in the past must be skipped on boot; only the future one is
        // rescheduled.
        note(1, "past reminder", 1000, System.currentTimeMillis() - HOUR);
        note(2, "future reminder note text", 2000, future);
        // setPackage makes the boot broadcast explicit to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The rescheduled alarm fires at the stored reminder time unchanged, with the note id and
        // the 20-character title: "future reminder note".
        assertEquals(future, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(2, fired.getIntExtra("id", 0));
        assertEquals("future reminder note", fired.getStringExtra("title"));
    }

    private String widgetNumber(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_number)).getText().toString();
    }

    @Test
    public void widgetPagesWithinBoundsAndOpensTheShownNote() {
        // Created times are out of id order: the widget shows the newest first, so pages run
        // newest, middle, oldest.
        note(1, "newest", 3000, 0);
        note(2, "oldest", 1000, 0);
        note(3, "middle", 2000, 0);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(LargeStickyWidgetProvider.class, R.layout.large_sticky_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals("1/3", widgetNumber(widget));
        assertEquals("newest", ((TextView) widget.findViewById(R.id.widget_content)).getText().toString());

        // Paging stops at both ends: prev on page 1 stays "1/3", a third next stays "3/3", and the
        // final prev lands on page 2, the "middle" note.
        int[] taps = {R.id.prev_note, R.id.next_note, R.id.next_note, R.id.next_note, R.id.prev_note};
        String[] shown = {"1/3", "2/3", "3/3", "3/3", "2/3"};
        for (int i = 0; i < taps.length; i++) {
            widget.findViewById(taps[i]).performClick();
            ShadowLooper.idleMainLooper();
            // Each update replaces the widget's views, so the view is fetched again before reading
            // it.
            widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
            assertEquals(shown[i], widgetNumber(widget));
        }
        assertEquals("middle", ((TextView) widget.findViewById(R.id.widget_content)).getText().toString());

        widget.findViewById(R.id.widget_content).performClick();
        ShadowLooper.idleMainLooper();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Page 2 holds "middle", inserted with id 3, so tapping its content must open note 3.
        openedNote(home(tap), 3);
    }

    @Test
    public void dateHelpers() {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so formatTime and parseTime can round-trip to the
        // exact same millisecond.
        c.set(2024, Calendar.MARCH, 7, 21, 5, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), (long) Utils.parseTime(Utils.formatTime(c.getTimeInMillis())));
        // Unparseable input yields 0 rather than throwing, and reformatDate yields an empty
        // string.
        assertEquals(0L, (long) Utils.parseTime("not a time"));
        assertEquals(0L, (long) Utils.parseDate("31-13", "EEE, dd/MM/yyyy hh:mm aa"));
        assertEquals("", Utils.reformatDate("25:99", "dd/MM/yyyy", "EEE, dd/MM/yyyy"));
        // formatDate takes a zero-based month and pads day and month to two digits: (2024, 8, 9)
        // becomes "09/09/2024".
        assertEquals("09/09/2024", Utils.formatDate(2024, 8, 9));
        assertEquals("10/09/2024", Utils.formatDate(2024, 8, 10));
        assertEquals("09/10/2024", Utils.formatDate(2024, 9, 9));
        assertEquals("10/10/2024", Utils.formatDate(2024, 9, 10));
    }
}
