/*
 * Shows one note from a list in an editor page, with save, delete, read-aloud and a menu of extra
 * actions. onCreateView binds the views, loads the note picked by the "Note" list and "Position"
 * arguments, then wires the buttons. Saving writes the text and a new modification time through
 * NoteDatabaseHelper and backs up the database, both on the save tap and on every onPause. The
 * text-to-speech engine sits in a static field that the hosting ViewNotesActivity also stops
 * during swipes. Delete and copy go through the host activity's interstitial ad helper and finish
 * their work in its ad-closed callback.
 */
package com.bravolin.stickynotes.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravolin.stickynotes.AppController;
import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.activity.ExportAsImageActivity;
import com.bravolin.stickynotes.adapter.MenuAdapter;
import com.bravolin.stickynotes.ads.AdCallback;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.design.FloatingActionButton;
import com.bravolin.stickynotes.dialogs.BgColorDialog;
import com.bravolin.stickynotes.dialogs.ColorPickerDialog;
import com.bravolin.stickynotes.dialogs.FontSizeDialog;
import com.bravolin.stickynotes.dialogs.FontStyleDialog;
import com.bravolin.stickynotes.dialogs.ReminderDialog;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.ui.AVLoadingIndicatorView;
import com.bravolin.stickynotes.ui.CustomToast;
import com.bravolin.stickynotes.util.Utils;
import com.bravolin.stickynotes.widget.LargeStickyWidgetProvider;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class NoteEditorFragment extends Fragment {
    EditText contentEdit;
    FloatingActionButton menuButton, saveButton, speakButton, deleteButton;
    RelativeLayout topLayout;
    LinearLayout adsProgressLayout;
    TextView pageCount, dateUpdated;
    /**
     * The note shown by this page; it is the element of notes at the "Position" argument, and
     * saveNote, the menu dialogs and delete all act on this object.
     */
    Note note;
    /**
     * The whole list is kept so the page counter can show this note's place in it.
     */
    ArrayList<Note> notes;
    NoteDatabaseHelper database;

    AVLoadingIndicatorView loadingIndicator;

    /**
     * menuItems and menuIcons are parallel arrays, and MenuDialog's switch picks an action by the
     * same index, so reordering one of the three means reordering all of them.
     */
    String[] menuItems = {"Copy to Clipboard", "Share", "Reminder", "Note Color", "Font Size", "Font Style",
            "Font Color", "Export to Image"};
    int[] menuIcons = {R.attr.iconCopy, R.attr.iconShare, R.attr.iconReminder, R.attr.iconColorNote,
            R.attr.iconFontSize, R.attr.iconFontStyle, R.attr.iconFontColor, R.attr.iconExportAsImage};

    //Text to Speech Variables
    String textToSpeak;
    /**
     * Static, so one engine is shared by every page and by ViewNotesActivity; each speak tap
     * replaces it, and onPause or onDestroyView of any page shuts it down.
     */
    public static TextToSpeech tts;
    /**
     * Runs once the engine created on a speak tap has bound; only after US English is accepted
     * does it enable the button and speak, and QUEUE_FLUSH drops anything still queued.
     */
    private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                } else {
                    speakButton.setEnabled(true);
                    tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {
                Log.e("TTS", "Initilization Failed!");
            }

        }
    };
    Typeface typeface;

    /**
     * Needs bindViews and loadNote to have run first, because every handler reads the bound views
     * and the loaded note.
     */
    private void setupListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveNote returns false for empty text, so the activity stays open and nothing is
                // logged or refreshed.
                if (saveNote()) {
                    try {
                        Analytics.getInstance(getActivity()).logEvent("update_note", "device_info", Utils.getDeviceInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utils.hideKeyboard(contentEdit, getActivity());
                    // Widgets are told to redraw before the activity closes, so they pick up the
                    // text just written.
                    reloadWidgets();
                    getActivity().finish();
                }
            }
        });

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Analytics.getInstance(getActivity()).logEvent("speak", "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The init result arrives through the listener after the service binds, so
                // textToSpeak is normally set before speak() runs. The engine of an earlier tap is
                // released first.
                if (tts != null) tts.shutdown();
                tts = new TextToSpeech(getActivity(), ttsInitListener);
                textToSpeak = contentEdit.getText().toString();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Analytics.getInstance(getActivity()).logEvent("add_note_menu_click", "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new MenuDialog(getActivity()).show();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(contentEdit, getActivity());
                deleteNote();
            }
        });
    }

    /**
     * Empty text only shows a toast and leaves the clipboard unchanged.
     */
    private void copyToClipboard() {
        if (contentEdit.getText().toString().length() != 0) {
            ClipboardManager clipboard = (ClipboardManager)
                    getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Clip", contentEdit.getText().toString());
            showToast("Text Copied to Clipboard");
            clipboard.setPrimaryClip(clip);
        } else {
            showToast("Nothing to Copy");
        }
    }

    /**
     * Expects arguments holding the "Note" list and a "Position" inside it; the lines after the
     * null check read note and getArguments() without checking again.
     */
    private void loadNote() {
        database = new NoteDatabaseHelper(getActivity());

        if (getArguments() != null) {
            notes = (ArrayList<Note>) getArguments().getSerializable("Note");
            // For example, Position 2 in a list of five picks the third note, and the counter
            // below reads "3/5".
            note = notes.get(getArguments().getInt("Position"));
        }

        dateUpdated.setText(Utils.formatTime(note.getDateModification()));

        contentEdit.setText(note.getContent());
        contentEdit.setSelection(contentEdit.getText().length());

        // colorSets is indexed by the note's type, and its body and header colors are strings that
        // Color.parseColor turns into color ints; it throws IllegalArgumentException on text it
        // cannot parse.
        contentEdit.setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets.get(note.getPostNoteType()).getBodyColor()));
        topLayout.setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets.get(note.getPostNoteType()).getHeaderColor()));

        this.pageCount.setText((getArguments().getInt("Position") + 1) + "/" + notes.size());

        // Apply the note's saved font color and size only when they are set
        if (note.getFontColor() != 0) {
            contentEdit.setTextColor(note.getFontColor());
        }

        if (note.getFontSize() > 0) {
            contentEdit.setTextSize(note.getFontSize());
        }

        // fontFiles is indexed by the note's font style; an entry equal to "Default", in any case,
        // uses the system sans-serif face, and any other entry is loaded as an asset path.
        if (AppController.getInstance().fontFiles.get(note.getFontStyle()).equalsIgnoreCase("Default")) {
            typeface = Typeface.SANS_SERIF;
        } else
            typeface = Typeface.createFromAsset(getActivity().getAssets(), AppController.getInstance().fontFiles.get(note.getFontStyle()));
        contentEdit.setTypeface(typeface);
    }

    /**
     * Must run before loadNote and setupListeners, which read these fields.
     */
    private void bindViews(View view) {
        contentEdit = (EditText) view.findViewById(R.id.editTextContent);
        menuButton = (FloatingActionButton) view.findViewById(R.id.buttonMenu);
        saveButton = (FloatingActionButton) view.findViewById(R.id.buttonSave);
        speakButton = (FloatingActionButton) view.findViewById(R.id.buttonSpeak);
        deleteButton = (FloatingActionButton) view.findViewById(R.id.imageViewDelete);

        topLayout = (RelativeLayout) view.findViewById(R.id.rltTop);
        pageCount = (TextView) view.findViewById(R.id.textViewPageCount);
        dateUpdated = (TextView) view.findViewById(R.id.textViewDateUpdated);
        adsProgressLayout = (LinearLayout) view.findViewById(R.id.lnProgressViewAds);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avIndicator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding, loading and listener setup run in that order on every view creation, so each
        // new view shows the note as held in the arguments.
        View noteView = inflater.inflate(R.layout.add_note_activity, null);
        bindViews(noteView);
        loadNote();
        setupListeners();
        return noteView;
    }

    @Override
    public void onDestroyView() {
        // Shuts the shared engine when this page's view goes away, even if another page started
        // it.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, so edits survive leaving the screen; empty text is not saved and
        // only shows the "Note Is Empty" toast.
        saveNote();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Asks for confirmation first; a result above zero from deleteNote is taken as success, and
     * the widget refresh, toast and finish then wait for the interstitial's onAdClosed.
     */
    public void deleteNote() {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.
                setTitle("Delete").
                setMessage("Really want to delete?").
                setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long result = database.deleteNote(note.getId());
                        if (result > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                ((ViewNotesActivity) getActivity()).adsHelper.showInterstitial(new AdCallback() {
                                    @Override
                                    public void onAdClosed() {
                                        reloadWidgets();
                                        showToast("Note successfully deleted.");
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onAdLoadFailed() {

                                    }
                                }, adsProgressLayout, loadingIndicator);
                            }
                        } else {
                            showToast("Operation failed.");
                        }
                    }
                }).
                setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                show();
    }

    /**
     * Writes the edited text and a fresh modification time into note, updates its row and then
     * backs up the database, in that order.
     */
    public boolean saveNote() {
        if (contentEdit.getText().toString().isEmpty()) {
            CustomToast.showToast(getActivity(), "Note Is Empty");
            return false;
        }

        // The current time is formatted with this pattern and read back through Utils.parseTime,
        // so the stored value comes from that text form.
        note.setDateModification(Utils.parseTime(Utils.formatNow("hh:mm aa,EE \ndd MMM, yyyy")));
        note.setContent(contentEdit.getText().toString());
        NoteDatabaseHelper database = new NoteDatabaseHelper(getActivity());
        database.updateNote(note);
        Utils.backupDatabase(getActivity());
        return true;
    }

    public void shareNote(String noteText) {
        // Null or empty text does nothing; otherwise a plain-text ACTION_SEND goes through a
        // chooser so the user picks the target app.
        if (noteText != null && noteText.length() > 0) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared via StickyNote++");
            sendIntent.putExtra(Intent.EXTRA_TEXT, noteText);
            getActivity().startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }

    public void showToast(String message) {
        CustomToast.showToast(getActivity(), message);
    }

    public void reloadWidgets() {
        // An explicit intent to LargeStickyWidgetProvider with its own reload action, so only that
        // provider receives it.
        Intent updateIntent = new Intent(getActivity(), LargeStickyWidgetProvider.class);
        updateIntent.setAction("com.gs.stickit.RELOAD_ALL_NOTES");
        getActivity().sendBroadcast(updateIntent);
    }

    /**
     * An inner class, so getActivity() in its body resolves to the fragment's method and the menu
     * acts on this page's note and views.
     */
    class MenuDialog extends Dialog {

        public MenuDialog(Context context) {
            super(context, R.style.TransparentDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setCanceledOnTouchOutside(true);
            // requestWindowFeature has to come before setContentView, or Android throws when it
            // adds the content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_menu);
            ListView menuListView = (ListView) findViewById(R.id.listViewMenu);
            menuListView.setAdapter(new MenuAdapter(menuItems, menuIcons, getActivity()));
            menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // Positions follow the order of menuItems: 0 copy, 1 share, 2 reminder, 3 note
                    // color, 4 font size, 5 font style, 6 font color, 7 export.
                    switch (position) {

                        case 0:
                            // The menu closes before the ad, and the copy itself waits for
                            // onAdClosed.
                            dismiss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                ((ViewNotesActivity) getActivity()).adsHelper.showInterstitial(new AdCallback() {
                                    @Override
                                    public void onAdClosed() {
                                        copyToClipboard();
                                    }

                                    @Override
                                    public void onAdLoadFailed() {

                                    }
                                }, adsProgressLayout, loadingIndicator);
                            }
                            break;

                        case 1:
                            shareNote(contentEdit.getText().toString());
                            break;

                        case 2:
                            // Each of these dialogs gets the note, and some get the views, so it
                            // can change the note and show the change in this page.
                            new ReminderDialog(getActivity(), note, getFragmentManager()).show();
                            break;

                        case 3:
                            new BgColorDialog(getActivity(), topLayout, contentEdit, note).show();
                            break;

                        case 4:
                            new FontSizeDialog(getActivity(), contentEdit, note).show();
                            break;

                        case 5:
                            new FontStyleDialog(getActivity(), contentEdit, note).show();
                            break;

                        case 6:
                            new ColorPickerDialog(getActivity(), contentEdit, note).show();
                            break;

                        case 7:
                            Intent intent = new Intent(getActivity(), ExportAsImageActivity.class);
                            intent.putExtra("Note", note);
                            startActivity(intent);
                            // The menu is dismissed only after the export activity has been
                            // started.
                            dismiss();
                            break;
                    }
                }
            });
        }
    }
}
