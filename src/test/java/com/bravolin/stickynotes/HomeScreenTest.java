/*
 * Drives the home screen in Robolectric against a note database seeded with three notes. It checks
 * the first-run guide, the rating prompt, back-to-exit, search filtering, the six sort orders and
 * each long-press menu row. The static helpers are shared with NoteScreensTest: start builds
 * MainActivity and settles it, shown settles again before reading the grid, and pick and answer
 * click a row or dialog button, then run the main looper so posted work lands before the next
 * assertion.
 */
package com.bravolin.stickynotes;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bravolin.stickynotes.activity.ExportAsImageActivity;
import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.adapter.NoteGridAdapter;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.dialogs.ReminderDialog;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.PrefUtils;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Home screen: start, search, sort and the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * One day in milliseconds, used to date the rating prompt's first launch three days back.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    Application app;
    SharedPreferences prefs;
    NoteDatabaseHelper db;

    @Before
    public void setUp() {
        // Set before each test, so the property is in place before any activity is built.
        System.setProperty("config.base.url", "http://127.0.0.1:9/");
        app = RuntimeEnvironment.getApplication();
        prefs = PrefUtils.getPrefs(app);
        // Marks the home guide as seen so it stays off in most tests; the first test removes the
        // key to bring it back.
        prefs.edit().putBoolean("firstGuide", false).commit();
        // Robolectric gives each test a fresh application, so these three notes are the only ones
        // unless a test inserts more.
        db = new NoteDatabaseHelper(app);
        // created and updated times and case make each of the six orders differ
        db.insertNote(new Note(1, "Banana", 0, 0, 0, 20, 0, 0L, 1000L, 5000L));
        db.insertNote(new Note(2, "apple", 0, 0, 0, 20, 0, 0L, 2000L, 3000L));
        db.insertNote(new Note(3, "cherry", 0, 0, 0, 20, 0, 0L, 3000L, 4000L));
    }

    static MainActivity start() {
        // setup() runs create, start and resume and makes the window visible, so views and
        // listeners exist before the test touches them.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles so the grid's first filtering has reached the adapter before the caller reads
        // it.
        settle();
        return a;
    }

    /** Runs the grid filter's worker thread, then the results it posts to the main thread. */
    static void settle() {
        // Idles each live background looper first, leaving the main one to run last so it picks up
        // what they posted; loopers whose thread has ended are skipped.
        for (Looper l : ShadowLooper.getAllLoopers())
            if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
        ShadowLooper.idleMainLooper();
    }

    static List<String> shown(MainActivity a) {
        settle();
        GridView grid = a.findViewById(R.id.gridView);
        List<String> titles = new ArrayList<>();
        // Builds a fresh cell per position with a null convertView and reads its title, giving
        // titles in grid order; an empty filter result gives an empty list.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.textViewNoteTitle)).getText().toString());
        }
        return titles;
    }

    static void pick(Dialog dialog, int listId, int position) {
        AdapterView<?> list = dialog.findViewById(listId);
        // The freshly built row stands in as the clicked view, and the position doubles as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean guideShown(android.app.Activity a) {
        // The guide counts as shown only when a TapTargetView is a direct child of the decor view.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TapTargetView) return true;
        return false;
    }

    Note stored(int id) {
        // Linear search; null means the id is gone, which the delete checks rely on.
        for (Note n : db.getAllNotes()) if (n.getId() == id) return n;
        return null;
    }

    @Test
    public void startShowsNotesNewestFirstGuideRaterAndBackTwiceExits() {
        // Without the key the guide shows, and the screen is expected to store false afterwards.
        prefs.edit().remove("firstGuide").commit();
        // A launch count of two and a first launch three days ago are stored beforehand; with them
        // the rating AlertDialog is expected to be showing.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 2)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        MainActivity a = start();
        // Newest created first: cherry 3000, apple 2000, Banana 1000.
        assertEquals(asList("cherry", "apple", "Banana"), shown(a));
        assertTrue(guideShown(a));
        assertFalse(prefs.getBoolean("firstGuide", true));
        Dialog rater = ShadowDialog.getLatestDialog();
        assertTrue(rater instanceof androidx.appcompat.app.AlertDialog && rater.isShowing());

        // The first back press only shows the toast; a second one right after finishes the
        // activity.
        a.onBackPressed();
        assertEquals("Press back again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // A second start reads the stored false and shows no guide.
        assertFalse(guideShown(start()));
    }

    @Test
    public void searchCardFiltersAsYouTypeAndBackClosesIt() {
        // Created at 500, the oldest of the four, so it sorts last by default.
        db.insertNote(new Note(4, "Pineapple pie", 0, 0, 0, 20, 0, 0L, 500L, 500L));
        MainActivity a = start();
        View card = a.findViewById(R.id.cardSearch);
        assertEquals(View.GONE, card.getVisibility());
        a.findViewById(R.id.buttonSearch).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());

        EditText field = a.findViewById(R.id.editTextSearch);
        // Matching ignores case: APP finds apple and Pineapple pie, and they keep the newest-first
        // order.
        field.setText("APP");
        assertEquals(asList("apple", "Pineapple pie"), shown(a));
        field.setText("zzz");
        assertEquals(asList(), shown(a));
        field.setText("");
        assertEquals(4, shown(a).size());
        NoteGridAdapter adapter = (NoteGridAdapter) ((GridView) a.findViewById(R.id.gridView)).getAdapter();
        // setNotes swaps the adapter's list directly, so the count follows it.
        adapter.setNotes(new ArrayList<>(db.getAllNotes().subList(0, 2)));
        assertEquals(2, adapter.getCount());

        // With the search card open, back only hides it: no exit toast, no finish.
        a.onBackPressed();
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(a.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortDialogReordersTheGridAndTheChoiceIsKept() {
        MainActivity a = start();
        a.findViewById(R.id.buttonSort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sort By", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(6, ((ListView) dialog.findViewById(R.id.listViewMenu)).getAdapter().getCount());
        // Row 5 is title Z to A ignoring case: cherry, Banana, apple, stored as SortingType 5 and
        // used again on a fresh start.
        pick(dialog, R.id.listViewMenu, 5);
        assertFalse(dialog.isShowing());
        assertEquals(asList("cherry", "Banana", "apple"), shown(a));
        assertEquals(5, prefs.getInt("SortingType", -1));
        assertEquals(asList("cherry", "Banana", "apple"), shown(start()));
    }

    @Test
    public void eachSortOrder() {
        MainActivity a = start();
        // With created 1000, 2000, 3000 and updated 5000, 3000, 4000 for Banana, apple and cherry,
        // types 0 and 1 are created oldest and newest first, 2 and 3 updated oldest and newest
        // first, 4 and 5 title A to Z and Z to A.
        List<List<String>> expected = asList(
                asList("Banana", "apple", "cherry"), asList("cherry", "apple", "Banana"),
                asList("apple", "cherry", "Banana"), asList("Banana", "cherry", "apple"),
                asList("apple", "Banana", "cherry"), asList("cherry", "Banana", "apple"));
        for (int type = 0; type < 6; type++) {
            a.sortNotes(type);
            assertEquals("sort " + type, expected.get(type), shown(a));
        }
        // An unknown type such as 9 gives the same order as type 4.
        a.sortNotes(9);
        assertEquals(expected.get(4), shown(a));
    }

    Dialog longPress(MainActivity a, int position) {
        GridView grid = a.findViewById(R.id.gridView);
        // Calls the listener directly with a null view and expects it to report the press as
        // handled.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressMenuCopiesSharesRemindsColoursDeletesAndExports() {
        MainActivity a = start();
        // Position 0 is cherry, id 3; rows are copy, share, remind, colour, delete and export.
        Dialog menu = longPress(a, 0);
        pick(menu, R.id.listViewMenu, 0);
        assertFalse(menu.isShowing());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cherry", clip.getPrimaryClip().getItemAt(0).getText().toString());

        menu = longPress(a, 0);
        pick(menu, R.id.listViewMenu, 1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("cherry", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // The same menu is clicked again for reminder, colour and delete without reopening it.
        pick(menu, R.id.listViewMenu, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
        ShadowDialog.getLatestDialog().dismiss();
        pick(menu, R.id.listViewMenu, 3);
        // Colour row 5 is stored as the note's postNoteType.
        pick(ShadowDialog.getLatestDialog(), R.id.gridViewBGColor, 5);
        assertEquals(5, stored(3).getPostNoteType());

        pick(menu, R.id.listViewMenu, 4);
        // Delete asks first; the positive button removes the note, shows the toast, closes the
        // menu and drops cherry from the grid.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, stored(3));
        assertEquals("Note successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
        assertEquals(asList("apple", "Banana"), shown(a));

        // After the delete, position 1 is Banana, id 1, passed whole as a serializable extra.
        pick(longPress(a, 1), R.id.listViewMenu, 5);
        Intent export = shadowOf(a).getNextStartedActivity();
        assertEquals(ExportAsImageActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(1, ((Note) export.getSerializableExtra("Note")).getId());
    }

    @Test
    public void longPressWhileSearchingActsOnTheShownNote() {
        MainActivity a = start();
        a.findViewById(R.id.buttonSearch).performClick();
        ((EditText) a.findViewById(R.id.editTextSearch)).setText("ban");
        // The filter leaves only Banana at position 0, where cherry sits unfiltered, so the menu
        // must act on Banana.
        assertEquals(asList("Banana"), shown(a));
        Dialog menu = longPress(a, 0);
        pick(menu, R.id.listViewMenu, 3);
        pick(ShadowDialog.getLatestDialog(), R.id.gridViewBGColor, 2);
        GridView grid = a.findViewById(R.id.gridView);
        // The adapter's own list gets the new colour, not only the database.
        assertEquals(2, ((NoteGridAdapter) grid.getAdapter()).notes.get(0).getPostNoteType());
        pick(menu, R.id.listViewMenu, 0);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Banana", clip.getPrimaryClip().getItemAt(0).getText().toString());

        pick(longPress(a, 0), R.id.listViewMenu, 4);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, stored(1));
        // After the delete the grid shows the two remaining notes newest first.
        assertEquals(asList("cherry", "apple"), shown(a));
    }
}
