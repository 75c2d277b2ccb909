/*
 * Screen for writing a new note. onCreate creates a Note with the next free id and default style,
 * then wires the save, speak and menu buttons, loads ads, fills in shared text and shows a
 * one-time tutorial. saveNote persists the note on the save tap and again on every pause; it
 * inserts the first time and updates afterwards. The menu dialog opens dialogs that change the
 * same Note object, so their edits are stored by the next save. Speaking restarts a TextToSpeech
 * engine, whose async callback reads the content field.
 */
package com.bravolin.stickynotes.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.AppController;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.adapter.MenuAdapter;
import com.bravolin.stickynotes.ads.AdManager;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.design.FloatingActionButton;
import com.bravolin.stickynotes.dialogs.BgColorDialog;
import com.bravolin.stickynotes.dialogs.ColorPickerDialog;
import com.bravolin.stickynotes.dialogs.FontSizeDialog;
import com.bravolin.stickynotes.dialogs.FontStyleDialog;
import com.bravolin.stickynotes.dialogs.ReminderDialog;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.ui.CustomToast;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;
import com.bravolin.stickynotes.widget.LargeStickyWidgetProvider;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.Locale;

public class AddNoteActivity extends BaseActivity {

    AdManager adManager;
    Context context;
    RelativeLayout deleteLayout;
    FloatingActionButton saveButton;
    FloatingActionButton speakButton;
    EditText contentText;

    FloatingActionButton menuButton;
    RelativeLayout topLayout;
    TextToSpeech tts;
    /**
     * Order matters: each position matches the icon at the same index of menuIconIds and the case
     * number in MenuDialog's switch; for example, position 2 "Reminder" is case 2.
     */
    String[] menuItems = {
            "Copy to Clipboard",
            "Share",
            "Reminder",
            "Color",
            "Font Size",
            "Font Style",
            "Font Color"
    };

    /**
     * Theme attributes, resolved by MenuAdapter, parallel to menuItems.
     */
    int[] menuIconIds = {

            R.attr.iconCopy,
            R.attr.iconShare,
            R.attr.iconReminder,
            R.attr.iconColorNote,
            R.attr.iconFontSize,
            R.attr.iconFontStyle,
            R.attr.iconFontColor,

    };
    /**
     * Runs asynchronously after a new TextToSpeech is built; it sets US English and only enables
     * the button and speaks if that language is usable.
     */
    private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                status = tts.setLanguage(Locale.US);
                if (status == TextToSpeech.LANG_MISSING_DATA || status == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                } else {
                    speakButton.setEnabled(true);
                    // Flushes anything already queued. It speaks the content field, which must be
                    // assigned before onInit runs.
                    tts.speak(content, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {
                Log.e("TTS", "Initilization Failed!");
            }
        }
    };
    /**
     * Shared with the menu dialogs, which change it directly; saveNote copies the text in and
     * writes it to the database.
     */
    Note note;
    NoteDatabaseHelper dbHelper;
    /**
     * Text to be spoken, set by the speak tap; it is still null when onCreate sets the edit field,
     * so the field starts empty.
     */
    String content;

    private void copyToClipboard() {
        // Empty text only shows a toast; the clipboard is left untouched.
        if (contentText.getText().toString().length() != 0) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Clip", contentText.getText().toString());
            showToast("Text Copied to Clipboard");
            clipboard.setPrimaryClip(clip);
        } else {
            showToast("Nothing to Copy");
        }
    }

    private void initAds() {
        adManager = new AdManager(this);
        adManager.showBannerIfDue(this);
    }

    /**
     * Fills the editor only for ACTION_SEND with a text/ MIME type and a non-null EXTRA_TEXT, and
     * puts the cursor after the pasted text.
     */
    private void handleSharedIntent() {

        if (getIntent().getAction() != null) {
            // Get intent, action and MIME type
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type.startsWith("text/")) {
                String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (shareText != null) {
                    contentText.setText(shareText);
                    contentText.setSelection(contentText.getText().length());
                }
            }
        }

    }

    /**
     * Highlights the menu button in a one-target sequence, then stores false under "addNoteMenu"
     * so onCreate does not show it again.
     */
    private void showMenuTutorial() {
        Drawable targetDrawable = ContextCompat.getDrawable(this, R.drawable.ic_menu_icon);

        TapTargetSequence sequence = new TapTargetSequence(this);

        TapTarget viewTarget = TapTarget.forView(
                menuButton,
                "Options!!",
                "Tap to explore more option to customise note...");

        viewTarget.icon(targetDrawable);
        viewTarget.id(1);
        sequence.targets(new TapTarget[]{viewTarget});
        sequence.start();

        PrefUtils.putBoolean(this, "addNoteMenu", Boolean.FALSE);
    }

    /**
     * Returns false and stores nothing when the text is empty. Otherwise it tells the large widget
     * to reload, stamps the modification time, then updates the row if the id exists or inserts
     * it. For example, save tap then finish triggers onPause, whose second call finds the id and
     * updates.
     */
    public boolean saveNote() {

        if (contentText.getText().toString().isEmpty()) {
            showToast("Note Is Empty");
            return false;
        }

        // Send broadcast to update note of widget after adding note
        Intent intent = new Intent(context, LargeStickyWidgetProvider.class);
        intent.setAction("com.gs.stickit.RELOAD_ALL_NOTES");
        sendBroadcast(intent);

        // The time is formatted to minutes and then parsed back, so the stored value has no
        // seconds.
        note.setDateModification(Utils.parseTime(Utils.formatNow("hh:mm aa,EE \ndd MMM, yyyy")));
        note.setContent(contentText.getText().toString());

        Utils.logEvent("Tag", "Reminder " + String.valueOf(note.getReminder()));

        if (dbHelper.exists("Notes", "id", note.getId())) {
            dbHelper.updateNote(note);
        } else {
            dbHelper.insertNote(note);
        }

        Utils.backupDatabase(this);
        return true;
    }

    /**
     * Shares plain text through the system chooser; null or empty text only shows a toast.
     */
    public void shareNote(String noteContent) {
        if (noteContent == null || noteContent.length() <= 0) {
            showToast("Empty string can not shared.");
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared via StickyNote++");
            sendIntent.putExtra(Intent.EXTRA_TEXT, noteContent);
            context.startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }

    public void showToast(String text) {
        CustomToast.showToast(context, text);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_note_activity);
        context = this;
        dbHelper = new NoteDatabaseHelper(context);
        // The id comes from getNextId(), so the first saveNote inserts a new row; both timestamps
        // are the current minute.
        note = new Note(dbHelper.getNextId(), "", 0, Color.parseColor("#000000"), 0, 20, 0,
                0L, Utils.parseTime(Utils.formatNow("hh:mm aa,EE \ndd MMM, yyyy")), Utils.parseTime(Utils.formatNow("hh:mm aa,EE \ndd MMM, yyyy")));
        contentText = (EditText) findViewById(R.id.editTextContent);
        menuButton = (FloatingActionButton) findViewById(R.id.buttonMenu);
        saveButton = (FloatingActionButton) findViewById(R.id.buttonSave);
        speakButton = (FloatingActionButton) findViewById(R.id.buttonSpeak);
        deleteLayout = (RelativeLayout) findViewById(R.id.linear_delete);
        deleteLayout.setVisibility(View.GONE);
        TextView dateTextView = (TextView) findViewById(R.id.textViewDateUpdated);
        dateTextView.setText(Utils.formatNow("hh:mm aa,EE \ndd MMM, yyyy"));

        contentText.setText(content);

        topLayout = (RelativeLayout) findViewById(R.id.rltTop);
        // New notes start with colour set 0; this depends on AppController.onCreate having filled
        // colorSets.
        topLayout.setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets.get(0).getHeaderColor()));
        contentText.setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets.get(0).getBodyColor()));
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activity closes only after a successful save, so an empty note keeps the
                // screen open.
                if (saveNote()) {
                    try {
                        Analytics.getInstance(AddNoteActivity.this).logEvent("save_note", "device_info", Utils.getDeviceInfo());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Utils.hideKeyboard(contentText, AddNoteActivity.this);
                    finish();
                }
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (contentText.getText().toString().isEmpty()) {
                    showToast("Note Is Empty");
                    return;
                }

                try {
                    Analytics.getInstance(AddNoteActivity.this).logEvent("speak", "device_info", Utils.getDeviceInfo());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Releases the previous engine and creates a new one on every tap. content is
                // assigned right after so the async init callback speaks the current text.
                if (tts != null) tts.shutdown();
                tts = new TextToSpeech(AddNoteActivity.this.context, ttsInitListener);
                content = contentText.getText().toString();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try {
                    Analytics.getInstance(AddNoteActivity.this).logEvent("add_note_menu_click", "device_info", Utils.getDeviceInfo());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Copies the current text into the note before the dialogs open, so they work on
                // up-to-date content.
                note.setContent(contentText.getText().toString());
                new MenuDialog(context).show();

            }
        });

        // adManager has to exist before onPause and onResume, which call it without a null check.
        initAds();
        handleSharedIntent();
        // Defaults to true, so the tutorial shows until showMenuTutorial stores false.
        if (PrefUtils.getBoolean(this, "addNoteMenu", true)) {
            showMenuTutorial();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        adManager.destroyAds();
        // Stops any speech in progress and frees the engine created by the speak button.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    protected void onPause() {
        super.onPause();
        // Saves on every pause, including right after the save button; an empty note only shows
        // the "Note Is Empty" toast here.
        saveNote();
        adManager.pauseAds();
    }

    protected void onResume() {
        super.onResume();
        adManager.resumeAds();
    }

    public void onStart() {
        super.onStart();
        // Stretches the window to the full screen in both directions each time the activity
        // starts.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Inner dialog that uses the activity's fields (menuItems, note, contentText, topLayout) to
     * list options and open the matching editor dialog.
     */
    class MenuDialog extends Dialog {

        public MenuDialog(Context context) {
            super(context, R.style.TransparentDialog);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // It must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_menu);
            // Lets a tap outside the list close the menu.
            setCanceledOnTouchOutside(true);
            ListView menuList = (ListView) findViewById(R.id.listViewMenu);
            menuList.setAdapter(new MenuAdapter(menuItems, menuIconIds, context));
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only Copy dismisses the menu first; the other options open their dialog or
                    // chooser while the menu stays open behind it.
                    switch (i) {
                        case 0:
                            dismiss();
                            copyToClipboard();
                            return;
                        case 1:
                            shareNote(contentText.getText().toString());
                            return;
                        case 2:
                            new ReminderDialog(context, note, getSupportFragmentManager()).show();
                            return;
                        case 3:
                            new BgColorDialog(context, topLayout, contentText, note).show();
                            return;
                        case 4:
                            new FontSizeDialog(context, contentText, note).show();
                            return;
                        case 5:
                            new FontStyleDialog(context, contentText, note).show();
                            return;
                        case 6:
                            new ColorPickerDialog(context, contentText, note).show();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }
}
