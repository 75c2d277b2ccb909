/*
 * Drives writing, viewing and editing notes in Robolectric: the add screen opened from the home
 * button or a shared text, the viewer paging through notes, the note menu's copy, share, reminder,
 * colour, font and export rows, delete confirmation, the one-time guides, and the database
 * helper's id, update, delete and exists rules. It borrows start, pick, answer and guideShown from
 * HomeScreenTest and adds helpers that open each screen and find the page the viewer shows. Each
 * save path is proven by reading the note back from the database.
 */
package com.bravolin.stickynotes;

import static com.bravolin.stickynotes.HomeScreenTest.answer;
import static com.bravolin.stickynotes.HomeScreenTest.guideShown;
import static com.bravolin.stickynotes.HomeScreenTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravolin.stickynotes.activity.AddNoteActivity;
import com.bravolin.stickynotes.activity.ExportAsImageActivity;
import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.design.Slider;
import com.bravolin.stickynotes.dialogs.ReminderDialog;
import com.bravolin.stickynotes.fragment.ViewNotesActivity;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.PrefUtils;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

/** Writing, viewing, paging and editing notes, their menu, and the database rules. */
@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {
    SharedPreferences prefs;
    NoteDatabaseHelper db;

    @Before
    public void setUp() {
        System.setProperty("config.base.url", "http://127.0.0.1:9/");
        prefs = PrefUtils.getPrefs(RuntimeEnvironment.getApplication());
        // Marks all three guides as seen; a test that checks a guide removes its key first.
        prefs.edit().putBoolean("firstGuide", false).putBoolean("addNoteMenu", false)
                .putBoolean("SwipeGuide", false).commit();
        // Nothing is inserted here, so the first saved note gets id 1.
        db = new NoteDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    void insert(int id, String text) {
        // Both times are id * 1000, so a higher id is newer; three notes show on the home grid as
        // three, two, one.
        db.insertNote(new Note(id, text, 0, 0, 0, 20, 0, 0L, id * 1000L, id * 1000L));
    }

    Note stored(int id) {
        for (Note n : db.getAllNotes()) if (n.getId() == id) return n;
        return null;
    }

    static EditText editor(View root) {
        return root.findViewById(R.id.editTextContent);
    }

    static Dialog openMenu(View root) {
        root.findViewById(R.id.buttonMenu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static ActivityController<AddNoteActivity> addNote(Intent intent) {
        // The intent may be null, which gives a plain new note with no shared text.
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup();
    }

    static ActivityController<ViewNotesActivity> viewNotes(ArrayList<Note> notes, int position) {
        // The whole list goes in the Note extra, and Position picks the page shown first.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewNotesActivity.class)
                .putExtra("Note", notes).putExtra("Position", position);
        return Robolectric.buildActivity(ViewNotesActivity.class, i).setup();
    }

    static View page(ViewNotesActivity a) {
        int item = ((ViewPager) a.findViewById(R.id.viewPagerNotes)).getCurrentItem();
        // Finds the current page's fragment by the switcher tag built from the pager id and item
        // index; each page has its own editor and buttons.
        return a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPagerNotes + ":" + item).getView();
    }

    @Test
    public void addNoteFromHomeSavesOnButtonAndWhenLeaving() {
        MainActivity home = HomeScreenTest.start();
        home.findViewById(R.id.buttonAddNote).performClick();
        // The add button only starts AddNoteActivity; the test builds it from the captured intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), intent.getComponent().getClassName());
        AddNoteActivity add = addNote(intent).get();
        editor(add.getWindow().getDecorView()).setText("Buy milk");
        add.findViewById(R.id.buttonSave).performClick();
        assertTrue(add.isFinishing());
        assertEquals("Buy milk", stored(1).getContent());

        // A plain-text send intent prefills the editor with its text.
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared words");
        ActivityController<AddNoteActivity> second = addNote(shared);
        assertEquals("Shared words", editor(second.get().getWindow().getDecorView()).getText().toString());
        // Pausing without pressing save still stores the note, as id 2.
        second.pause();
        assertEquals("Shared words", stored(2).getContent());
    }

    @Test
    public void emptyNoteIsRefusedSpeakReadsAndTutorialShowsOnce() {
        // Without the key the add screen's guide shows, after which it stores false.
        prefs.edit().remove("addNoteMenu").commit();
        AddNoteActivity add = addNote(null).get();
        assertTrue(guideShown(add));
        assertFalse(prefs.getBoolean("addNoteMenu", true));
        // Saving an empty editor shows a toast, keeps the screen open and stores nothing.
        add.findViewById(R.id.buttonSave).performClick();
        assertEquals("Note Is Empty", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, db.getAllNotes().size());

        // Registers US as available, then fires onInit by hand with SUCCESS, after which the text
        // counts as spoken.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        editor(add.getWindow().getDecorView()).setText("Read me");
        add.findViewById(R.id.buttonSpeak).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Read me", shadowOf(tts).getLastSpokenText());
        // A second add screen reads the stored flag and shows no guide.
        assertFalse(guideShown(addNote(null).get()));
    }

    @Test
    public void noteMenuWhileWritingAndExportWhileViewing() {
        AddNoteActivity add = addNote(null).get();
        View root = add.getWindow().getDecorView();
        EditText text = editor(root);
        text.setText("Hello");
        Dialog menu = openMenu(root);
        // Seven rows: copy, share, reminder, colour, font size, font style and font colour.
        assertEquals(7, ((ListView) menu.findViewById(R.id.listViewMenu)).getAdapter().getCount());
        pick(menu, R.id.listViewMenu, 1);
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals("Hello", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        pick(menu, R.id.listViewMenu, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
        pick(menu, R.id.listViewMenu, 3);
        pick(ShadowDialog.getLatestDialog(), R.id.gridViewBGColor, 2);
        // The editor background must equal the body colour of colour set 2 from the app's colour
        // sets.
        String body = AppController.getInstance().colorSets.get(2).getBodyColor();
        assertEquals(Color.parseColor(body), ((ColorDrawable) text.getBackground()).getColor());
        pick(menu, R.id.listViewMenu, 4);
        ((Slider) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarFontSize)).setProgress(20);
        // Progress 20 is expected to give 30 sp, compared in pixels through the scaled density.
        assertEquals(30f * add.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        pick(menu, R.id.listViewMenu, 5);
        Dialog fonts = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) fonts.findViewById(R.id.listViewMenu)).getAdapter().getCount());
        Typeface before = text.getTypeface();
        pick(fonts, R.id.listViewMenu, 1);
        // Font style row 1 must swap in a different Typeface object.
        assertNotSame(before, text.getTypeface());
        pick(menu, R.id.listViewMenu, 6);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.colorPicker)).setColor(Color.BLUE);
        // The picked colour applies only once the positive button is clicked.
        picker.findViewById(R.id.btnPopupPositive).performClick();
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        pick(menu, R.id.listViewMenu, 0);
        ClipboardManager clip = (ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Saving stores every menu choice: colour set 2, size 30, style 1 and blue.
        add.findViewById(R.id.buttonSave).performClick();
        Note saved = stored(1);
        assertEquals(2, saved.getPostNoteType());
        assertEquals(30, saved.getFontSize());
        assertEquals(1, saved.getFontStyle());
        assertEquals(Color.BLUE, saved.getFontColor());

        ViewNotesActivity viewer = viewNotes(db.getAllNotes(), 0).get();
        Dialog viewMenu = openMenu(page(viewer));
        // In the viewer the menu has an export row at position 7, which passes the stored note to
        // ExportAsImageActivity.
        pick(viewMenu, R.id.listViewMenu, 7);
        Intent export = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ExportAsImageActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("Hello", ((Note) export.getSerializableExtra("Note")).getContent());
    }

    @Test
    public void tapOpensViewerToPageSwipeEditSaveAndAutosave() {
        insert(1, "one");
        insert(2, "two");
        insert(3, "three");
        MainActivity home = HomeScreenTest.start();
        GridView grid = home.findViewById(R.id.gridView);
        // Position 1 of the newest-first grid is two, so the viewer opens on page 2 of 3.
        grid.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ViewNotesActivity viewer = Robolectric.buildActivity(ViewNotesActivity.class, intent).setup().get();
        assertEquals("2/3", ((TextView) page(viewer).findViewById(R.id.textViewPageCount)).getText().toString());
        assertEquals("two", editor(page(viewer)).getText().toString());

        ((ViewPager) viewer.findViewById(R.id.viewPagerNotes)).setCurrentItem(2);
        // Lets the pager switch settle before page() reads the current item; page 3 holds one, the
        // oldest.
        ShadowLooper.idleMainLooper();
        assertEquals("3/3", ((TextView) page(viewer).findViewById(R.id.textViewPageCount)).getText().toString());
        editor(page(viewer)).setText("one, edited");
        // Saving from the viewer writes that page's note and closes the viewer.
        page(viewer).findViewById(R.id.buttonSave).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals("one, edited", stored(1).getContent());

        ActivityController<ViewNotesActivity> again = viewNotes(db.getAllNotes(), 2);
        editor(page(again.get())).setText("three, autosaved");
        // Pausing the viewer saves the edited page without the save button.
        again.pause();
        assertEquals("three, autosaved", stored(3).getContent());
    }

    @Test
    public void deleteAsksFirstAndSwipeGuideShowsOnce() {
        insert(1, "one");
        insert(2, "two");
        // Without the key the viewer's swipe guide shows, after which it stores false.
        prefs.edit().remove("SwipeGuide").commit();
        ViewNotesActivity viewer = viewNotes(db.getAllNotes(), 0).get();
        assertTrue(guideShown(viewer));
        assertFalse(prefs.getBoolean("SwipeGuide", true));

        page(viewer).findViewById(R.id.imageViewDelete).performClick();
        // Negative keeps the note; positive deletes it, shows the toast and closes the viewer.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db.exists("Notes", "id", 1));
        page(viewer).findViewById(R.id.imageViewDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(db.exists("Notes", "id", 1));
        assertEquals("Note successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
        // The stored false means a new viewer shows no guide.
        assertFalse(guideShown(viewNotes(db.getAllNotes(), 0).get()));
    }

    @Test
    public void databaseNextIdUpdateDeleteAndExists() {
        // An empty table gives 1.
        assertEquals(1, db.getNextId());
        insert(1, "one");
        insert(3, "three");
        insert(7, "seven");
        // The next id is the largest id plus one, not a count: ids 1, 3 and 7 give 8.
        assertEquals(8, db.getNextId());
        // deleteNote returns rows removed, so deleting 7 again gives 0, and the next id drops to
        // 4.
        assertEquals(1, db.deleteNote(7));
        assertEquals(0, db.deleteNote(7));
        assertEquals(4, db.getNextId());
        assertTrue(db.exists("Notes", "id", 3));
        assertFalse(db.exists("Notes", "id", 7));

        ContentValues values = new ContentValues();
        values.put("bgNote", 4);
        // updateValues changes only the given column and returns rows changed, 0 for the missing
        // id 99.
        assertEquals(1, db.updateValues(values, 3));
        assertEquals(0, db.updateValues(values, 99));
        Note three = stored(3);
        // The bgNote column is what getPostNoteType reads back.
        assertEquals(4, three.getPostNoteType());
        assertEquals("three", three.getContent());
        three.setContent("three, changed");
        // updateNote rewrites the content but keeps bgNote at 4, and note 1 is untouched.
        assertEquals(1, db.updateNote(three));
        assertEquals("three, changed", stored(3).getContent());
        assertEquals(4, stored(3).getPostNoteType());
        assertEquals("one", stored(1).getContent());
    }
}
