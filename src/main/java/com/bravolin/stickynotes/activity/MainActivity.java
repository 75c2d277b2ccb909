/*
 * Shows the notes grid loaded from NoteDatabaseHelper and drives search, sort, add and a per-note
 * long-press menu whose actions land back in this activity's methods. A long press stores the
 * chosen note in shared fields (selectedNoteId, selectedContent, alarmId), and the menu classes
 * read these together with notesAdapter.notes and a captured position. Many actions run inside
 * AdManager.showInterstitial and continue only in onAdClosed. onCreate creates the database helper
 * and binds views before loading notes and attaching listeners, and sets up billing last. Remote
 * config and the remove-ads purchase state are cached through PrefUtils, and the purchase flag
 * overrides the config's showAd.
 */
package com.bravolin.stickynotes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bravolin.stickynotes.AlarmReciever;
import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.AppController;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.adapter.NoteGridAdapter;
import com.bravolin.stickynotes.adapter.SortAdapter;
import com.bravolin.stickynotes.ads.AdCallback;
import com.bravolin.stickynotes.ads.AdManager;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.design.FloatingActionButton;
import com.bravolin.stickynotes.dialogs.ReminderDialog;
import com.bravolin.stickynotes.dialogs.UpdateDialog;
import com.bravolin.stickynotes.fragment.ViewNotesActivity;
import com.bravolin.stickynotes.model.ConfigData;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.network.ConfigService;
import com.bravolin.stickynotes.ui.AVLoadingIndicatorView;
import com.bravolin.stickynotes.ui.CustomToast;
import com.bravolin.stickynotes.util.AppRater;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.StoreUtils;
import com.bravolin.stickynotes.util.Utils;
import com.bravolin.stickynotes.widget.LargeStickyWidgetProvider;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Public because the menu listener classes read its notes list; grid positions index that
     * shown list rather than this activity's notes field.
     */
    public NoteGridAdapter notesAdapter;
    FloatingActionButton searchButton, addNoteButton, sortButton;
    GridView notesGrid;
    /**
     * Menu labels, parallel to menuIcons; each index is the case MenuItemClickListener switches
     * on, so both arrays and that switch must keep the same order.
     */
    String[] menuItems = {"Copy to Clipboard", "Share", "Reminder", "Color", "Delete", "Export to Image"};
    /**
     * Full note list from the database; sortNotes sorts it in place and confirmDelete removes
     * entries from it.
     */
    public ArrayList<Note> notes = new ArrayList<Note>();
    int[] menuIcons = new int[]{R.attr.iconCopy, R.attr.iconShare, R.attr.iconReminder, R.attr.iconColorNote, R.attr.iconDelete, R.attr.iconExportAsImage};
    NoteDatabaseHelper noteDatabase;
    /**
     * Id of the note picked by long press or passed as the launch "id" extra; 0 means none, since
     * Bundle.getInt returns 0 for a missing key.
     */
    int selectedNoteId = 0;
    boolean editing;
    int alarmId;
    /**
     * Text of the last long-pressed note, read by copy and share; the reminder menu entry may
     * shorten it to 20 characters plus "...".
     */
    String selectedContent;
    CardView searchCard;
    EditText searchEditText;
    AdManager adsManager;
    LinearLayout adProgressLayout;
    AVLoadingIndicatorView progressIndicator;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; the starting 0 makes
     * the first press always show the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Starts as the cached config from PrefUtils and is replaced by the server response when
     * fetchConfig succeeds.
     */
    ConfigData config;
    private boolean billingReady;
    private BillingProcessor billingProcessor;
    Toolbar toolbar;
    /**
     * Filters the grid on every text change; the null check covers loadNotes leaving no adapter
     * when the database returns null.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (notesAdapter != null)
                notesAdapter.getFilter().filter(s);
        }
    };
    /**
     * Billing callbacks: errors are logged, error code 102 retries the purchase, and a completed
     * purchase saves the ads-removed state through markAdsRemoved.
     */
    BillingProcessor.IBillingHandler billingListener = new BillingProcessor.IBillingHandler() {
        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onBillingError(int i, Throwable throwable) {
            // Analytics failures are printed and never stop the billing flow.
            try {
                Analytics.getInstance(MainActivity.this).logEvent("PurchaseError",
                        "device_info", Utils.getDeviceInfo(),
                        "errorCode", "" + i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (i == 102) {

                try {
                    purchaseRemoveAds();
                } catch (Exception e) {
                }
            }
        }


        @Override
        public void onBillingInitialized() {
            // Recorded when the billing library finishes setting up.
            billingReady = true;
        }

        @Override
        public void onProductPurchased(String s, TransactionDetails purchaseData) {
            markAdsRemoved();
            showToast("Congrats!!\nYou're now Ads Free user");
            try {
                Analytics.getInstance(MainActivity.this).logEvent("AdsRemovePurchased",
                        "device_info", Utils.getDeviceInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Saves the purchase flag and rewrites the cached config with showAd false; fetchConfig
     * reapplies showAd false from the same flag whenever a new server config arrives.
     */
    private void markAdsRemoved() {
        PrefUtils.putBoolean(MainActivity.this, "isRemoveAdsPurchase",
                true);
        ConfigData configData = PrefUtils
                .getConfigData(MainActivity.this);
        configData.setShowAd(false);
        PrefUtils.saveConfigData(configData, MainActivity.this);
    }


    /**
     * Wires grid taps and long presses, the search, sort and add buttons, and the search watcher;
     * it needs the views found in bindViews.
     */
    private void setupListeners() {
        notesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // The grid position refers to the adapter's shown list, which openNote passes on
                // as the extras.
                openNote(position);
            }
        });
        notesGrid.setOnItemLongClickListener(new NoteLongClickListener(MainActivity.this));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search card toggles only from onAdClosed; the failure callback does nothing.
                adsManager.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        if (searchCard.getVisibility() == View.VISIBLE) {
                            searchCard.setVisibility(View.GONE);
                        } else {
                            try {
                                Analytics.getInstance(MainActivity.this).logEvent("search_note",
                                        "device_info", Utils.getDeviceInfo());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            searchCard.setVisibility(View.VISIBLE);
                            // Clearing the text runs searchWatcher with empty text, resetting the
                            // filter before typing starts.
                            searchEditText.setText("");
                            showKeyboard(searchEditText, MainActivity.this);
                        }
                    }

                    @Override
                    public void onAdLoadFailed() {

                    }
                }, adProgressLayout, progressIndicator);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Analytics.getInstance(MainActivity.this).logEvent("sort_note",
                            "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                searchCard.setVisibility(View.GONE);
                final Dialog dialog = new Dialog(MainActivity.this, R.style.TransparentDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_menu);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                TextView textView = (TextView) dialog.findViewById(R.id.textViewTitle);
                textView.setText("Sort By");
                ListView listView = (ListView) dialog.findViewById(R.id.listViewMenu);
                SortAdapter adapter = new SortAdapter(MainActivity.this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position is used directly as the sort type, so SortAdapter's row
                        // order must match the cases in sortNotes.
                        sortNotes(position);
                        dialog.dismiss();
                    }
                });
            }
        });
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Analytics.getInstance(MainActivity.this).logEvent("add_note",
                            "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Search is hidden before leaving for AddNoteActivity; onResume reloads the notes
                // on return.
                searchCard.setVisibility(View.GONE);
                Intent i = new Intent(MainActivity.this, AddNoteActivity.class);
                startActivity(i);
            }
        });
        // Attached last; it filters only once an adapter exists.
        searchEditText.addTextChangedListener(searchWatcher);
    }


    /**
     * Shows a warning when the billing service is missing but still creates the processor;
     * showRemoveAdsDialog and purchaseRemoveAds check availability again before buying.
     */
    private void initBilling() {

        if (!BillingProcessor
                .isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play");
        }
        billingProcessor = new BillingProcessor(this, getString(R.string.licence_key),
                "null", billingListener);
    }

    final void copyToClipboard() {
        // selectedContent comes from the last long press; an empty note shows a message instead of
        // writing an empty clip.
        if (selectedContent.length() != 0) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Clip", selectedContent);
            showToast("Text Copied to Clipboard");
            clipboard.setPrimaryClip(clip);
        } else {
            showToast("Nothing to Copy");
        }
    }


    private void fetchConfig() {
        // Stores the first launch time only once; any stored value above 0 is kept.
        if (PrefUtils.getLong(MainActivity.this, "firstAppLaunchTime", 0) <= 0) {
            PrefUtils.putLong(MainActivity.this, "firstAppLaunchTime", System.currentTimeMillis());
        }
        // The cached config is loaded synchronously so a value exists before the network call
        // returns.
        config = PrefUtils
                .getConfigData(MainActivity.this);
        // Runs asynchronously; on failure the cached config stays in place.
        ConfigService.ApiClient.getService().fetchConfig().enqueue(new Callback<ConfigData>() {
            @Override
            public void onFailure(Call<ConfigData> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<ConfigData> call, Response<ConfigData> response) {
                if (response.isSuccessful()) {
                    // An empty body leaves config null, which checkAppUpdate's null check handles.
                    config = response.body();
                    if (config != null && PrefUtils.getBoolean(MainActivity.this, "isRemoveAdsPurchase",
                            false)) {
                        config.setShowAd(false);
                    }
                    PrefUtils.saveConfigData(config, MainActivity.this);
                    // The update check runs only after a successful fetch, using the server
                    // settings just saved.
                    checkAppUpdate();
                }
            }
        });
    }

    private boolean isProVersion() {
        return PrefUtils
                .getBoolean(MainActivity.this, "IS_PRO_VERSION", false);
    }

    private void initAds() {
        // Created after the listeners are attached; they use adsManager only when clicked, after
        // onCreate has finished.
        adsManager = new AdManager(this);
        adsManager.showBannerIfDue(MainActivity.this);
        adsManager.loadInterstitial();
    }

    /**
     * Takes a View so it fits the callback passed to UpdateDialog.create as this::rateApp; it
     * opens this app's store page.
     */
    private void rateApp(View view) {
        StoreUtils.openStorePage(MainActivity.this, getPackageName());
    }

    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.activity_main);
        adProgressLayout = (LinearLayout) findViewById(R.id.lnProgressViewAds);
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.avIndicator);
        notesGrid = (GridView) findViewById(R.id.gridView);
        searchEditText = (EditText) findViewById(R.id.editTextSearch);
        searchCard = (CardView) findViewById(R.id.cardSearch);
        // Search starts hidden; search, sort, add, long press and back each hide it again.
        searchCard.setVisibility(View.GONE);
        addNoteButton = (FloatingActionButton) findViewById(R.id.buttonAddNote);
        searchButton = (FloatingActionButton) findViewById(R.id.buttonSearch);
        sortButton = (FloatingActionButton) findViewById(R.id.buttonSort);
        setSupportActionBar(toolbar);
    }

    /**
     * Static helper that focuses the view, asks for the soft keyboard and keeps it visible for the
     * window; any exception is printed and ignored.
     */
    public static void showKeyboard(View view, Activity activity) {
        try {
            view.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNote(final int position) {
        // Roughly half of the note openings go through an interstitial first
        int number = new Random().nextInt(15);
        Utils.logEvent("tag", "number " + number);
        // nextInt(15) yields 0 to 14, eight of which are even, so 8 in 15 openings show the
        // interstitial first.
        if ((number % 2) == 0)
            adsManager.showInterstitial(new AdCallback() {
                @Override
                public void onAdClosed() {
                    Intent i = new Intent(MainActivity.this, ViewNotesActivity.class);
                    // Both branches pass the adapter's shown list, so the grid position picks the
                    // same note in ViewNotesActivity.
                    i.putExtra("Note", notesAdapter.notes);
                    i.putExtra("Position", position);
                    startActivity(i);
                }

                @Override
                public void onAdLoadFailed() {

                }
            }, adProgressLayout, progressIndicator);
        else {
            Intent i = new Intent(MainActivity.this, ViewNotesActivity.class);
            i.putExtra("Note", notesAdapter.notes);
            i.putExtra("Position", position);
            startActivity(i);
        }
    }

    final void showReminderDialog(int position) {
        // The position indexes notesAdapter.notes, the list the grid shows.
        Dialog reminderDialog = new ReminderDialog(this, notesAdapter.notes.get(position), getSupportFragmentManager());
        reminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After the dialog closes, the whole list is reloaded from the database and the
                // saved sort is reapplied, with 1 (newest created first) when none is stored.
                notes = noteDatabase.getAllNotes();
                notesAdapter.setNotes(notes);
                sortNotes(PrefUtils.getInt(MainActivity.this, "SortingType", 1));
            }
        });
        reminderDialog.show();
    }


    /**
     * Checks run in order: billing service availability, then that a processor exists, then an
     * existing purchase, and only then the purchase offer.
     */
    private void showRemoveAdsDialog() {
        try {
            Analytics.getInstance(this).logEvent("removeAdsMenu",
                    "device_info", Utils.getDeviceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Error")
                    .setMessage("You cannot Purchase this because you are using an Older version of Google PlayStore/Services... \nPlease upgrade Google Play Store / Services to the Latest Version")
                    .setPositiveButton("Okay", null)
                    .setCancelable(false)
                    .create()
                    .show();
            return;
        }
        if (billingProcessor == null) return;
        // An earlier purchase re-saves the ads-removed state, so it is stored locally even when it
        // was bought before.
        if (billingProcessor.isPurchased("remove_ads")) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                    MainActivity.this);
            builder.setMessage(
                    "You have already Removed Ads :) \nThanks!");
            builder.setPositiveButton(
                    "Okay", null);
            builder.create().show();
            markAdsRemoved();
            try {
                Analytics.getInstance(this).logEvent("alreadyPurchased",
                        "device_info", Utils.getDeviceInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (!billingProcessor.isPurchased("remove_ads")) {
            View view = View.inflate(this, R.layout.dialog_remove_ads,
                    null);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                    MainActivity.this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton("Remove Ads",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (billingProcessor == null)
                                return;
                            purchaseRemoveAds();
                            dialog.dismiss();
                            try {
                                Analytics.getInstance(MainActivity.this).logEvent("removeAdsClick",
                                        "device_info", Utils.getDeviceInfo());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
        }
    }

    private void showGuide() {
        Drawable addIconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_add_click);
        TapTargetSequence sequence = new TapTargetSequence(this);

        TapTarget thirdOption = TapTarget.forToolbarOverflow(toolbar, "Settings", "Tap to explore more options like Backup, Fast Sticky etc...");
        thirdOption.cancelable(false);
        thirdOption.id(3);

        TapTarget fourthOption = TapTarget.forView(addNoteButton, "Oh look Add Sticky Notes!", "Add Or Schedule your daily task by simply add note.");
        fourthOption.cancelable(false);
        fourthOption.icon(addIconDrawable);
        fourthOption.id(4);

        TapTarget secondOption =  TapTarget.forToolbarMenuItem(toolbar, R.id.action_theme, "Themes", "Tap to explore lots of themes...");
        secondOption.cancelable(false);
        secondOption.id(2);

        // Targets play in this order: themes item, overflow menu, then the add button; their ids
        // follow the same 2, 3, 4 order.
        sequence.targets(secondOption, thirdOption, fourthOption);

        sequence.start();


        // The flag is cleared right after the sequence starts, so onCreate skips the guide on
        // later launches even if this one is left unfinished.
        PrefUtils.putBoolean(MainActivity.this, "firstGuide",
                false);
        try {
            Analytics.getInstance(this).logEvent("firstGuide",
                    "device_info", Utils.getDeviceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on launch extras from widgets and reminders, and can start ViewNotesActivity or
     * AddNoteActivity on top of this activity.
     */
    private void handleLaunchExtras() {
        isProVersion();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "id" gives 0, which skips the reminder branch below.
            selectedNoteId = bundle.getInt("id");
            Intent i;
            if (bundle.getBoolean("com.cg.intent.action.OPEN_NOTE")) {
                i = new Intent(this, ViewNotesActivity.class);
                // The incoming Position indexes the widget's order, newest first.
                ArrayList<Note> widgetNotes = noteDatabase.getAllNotes();
                Collections.sort(widgetNotes, Note.getDateCreatedDecendComparator());
                i.putExtra("Note", widgetNotes);
                i.putExtra("Position",
                        bundle.getInt("Position"));
                startActivity(i);
            } else if (bundle.getBoolean("com.cg.intent.action.ADD_NOTE")) {
                try {
                    Analytics.getInstance(this).logEvent("add_note_widget",
                            "device_info", Utils.getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i = new Intent(this, AddNoteActivity.class);
                startActivity(i);
            }
            // A launch that also carries a nonzero id and Reminder true can start a second
            // activity here, after any OPEN_NOTE or ADD_NOTE one.
            if (selectedNoteId != 0) {
                if (bundle.getBoolean("Reminder")) {
                    i = new Intent(this,
                            AlarmReciever.class);
                    // Sends StopAlarm to AlarmReciever before the note is opened.
                    i.putExtra("StopAlarm", true);
                    sendBroadcast(i);
                    try {
                        Analytics.getInstance(this).logEvent("view_note",
                                "device_info", Utils.getDeviceInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i = new Intent(this,
                            ViewNotesActivity.class);

                    ArrayList<Note> allNotes = noteDatabase.getAllNotes();
                    int position = 0;
                    // Linear search in database order; if no note matches, position stays 0, and
                    // if ids repeat, the last match wins.
                    for (int n = 0; n < allNotes.size(); n++)
                        if (allNotes.get(n).getId() == selectedNoteId) position = n;
                    i.putExtra("Note", allNotes);
                    i.putExtra("Position", position);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * noteId deletes the row; position picks the grid's shown entry to remove from `notes`.
     * menuDialog is the long-press menu, closed only after a successful delete.
     */
    public void confirmDelete(final Dialog menuDialog, final int noteId, final int position) {
        AlertDialog.Builder deleteDialog = new MaterialAlertDialogBuilder(this);
        deleteDialog.setTitle("Delete");
        deleteDialog.setMessage("Really want to delete?");
        deleteDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(
                                MainActivity.this);
                        // Only a positive count from deleteNote counts as success; 0 shows the
                        // failure message and leaves both dialogs open.
                        if (databaseHelper.deleteNote(noteId) > 0) {
                            Intent intent = new Intent(
                                    MainActivity.this,
                                    LargeStickyWidgetProvider.class);
                            // Asks the large widget provider to reload all notes after the row is
                            // gone.
                            intent.setAction("com.gs.stickit.RELOAD_ALL_NOTES");
                            sendBroadcast(intent);
                            showToast("Note successfully deleted.");
                            // position indexes the shown list, so the note object is looked up
                            // there and then removed from the full notes list.
                            notes.remove(notesAdapter.notes.get(position));

                            // Re-runs the adapter filter with no query after the removal so the
                            // grid reflects it.
                            notesAdapter.getFilter()
                                    .filter(null);
                            dialog.dismiss();
                            menuDialog.dismiss();

                        } else {
                            showToast("Operation failed.");
                        }
                    }
                });
        deleteDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    public void purchaseRemoveAds() {

        try {
            // Stops when the billing service is absent; otherwise it buys "remove_ads" only when
            // one-time purchases are supported.
            if (!BillingProcessor.isIabServiceAvailable(this)) {
                showToast("Your device don't have app store.");
                return;
            } else if (billingProcessor.isOneTimePurchaseSupported()) {
                billingProcessor.purchase(this, "remove_ads");
            } else {
                showToast("Your device don't have supported the purchase.");
            }
        } catch (Exception e) {
            // Any exception from the billing calls ends in the same unsupported-device message.
            showToast("Your device don't have supported the purchase.");
        }
    }

    /**
     * Reloads every note and replaces the adapter; when the database returns null, the old
     * adapter, possibly none, stays in place.
     */
    public void loadNotes() {
        notes = noteDatabase.getAllNotes();
        if (notes != null) {
            notesAdapter = new NoteGridAdapter(this, notes);
            notesGrid.setAdapter(notesAdapter);
        } else {
            showToast("No Note Created Till Now");
        }
    }

    public void shareNote(String shareContent) {
        // Null or empty text shows a message instead of opening the share chooser.
        if (shareContent != null && shareContent.length() > 0) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Shared via StickyNote++");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } else {
            showToast("Empty string can not shared.");
        }
    }

    /**
     * noteId picks the database row to update; position picks the entry in the adapter's shown
     * list to recolor.
     */
    public void showColorPicker(final int noteId, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_grid_bg_color);
        dialog.show();
        GridView gridViewBGColor = (GridView) dialog
                .findViewById(R.id.gridViewBGColor);
        ColorAdapter colorAdapter = new ColorAdapter();
        gridViewBGColor.setAdapter(colorAdapter);
        gridViewBGColor
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int which, long id) {
                        ContentValues values = new ContentValues();
                        // The tapped grid index is the color index: it is stored in the bgNote
                        // column and set as the note's postNoteType.
                        values.put("bgNote", which);
                        NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(
                                MainActivity.this);
                        // Only a positive update count changes the in-memory note, refreshes the
                        // grid, closes the picker and backs up the database.
                        if (databaseHelper.updateValues(values, noteId) > 0) {
                            notesAdapter.notes.get(position).setPostNoteType(which);
                            notesAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            Utils.backupDatabase(MainActivity.this);
                        } else {
                            showToast("Operation failed.");
                        }
                    }
                });
    }

    /**
     * Grid adapter over Utils.getNoteColors; each entry is used as a drawable resource id, and
     * both item and id are just the position.
     */
    class ColorAdapter extends BaseAdapter {
        int[] colors = Utils.getNoteColors(MainActivity.this);

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = new ImageView(MainActivity.this);
            view.setImageResource(colors[position]);
            return view;
        }
    }


    public void checkAppUpdate() {
        // The dialog needs update enabled and a nonempty server version that differs from the
        // version string built into this check. It also needs the waiting period to have passed or
        // a forced update.
        if (config != null && config.isUpdateApp()) {
            if (!TextUtils.isEmpty(config.getAppVersion()))
                if (!config.getAppVersion().equals("1.6.3")) {
                    // For a duration of 3 days the wait is 3 × 86,400,000 = 259,200,000 ms; with
                    // no stored time the default 0 lets the check pass once the clock exceeds
                    // that.
                    long lastDialogShownTime = PrefUtils.getLong(MainActivity.this, "lastUpdateAdShowTime",
                            0);
                    // The dialog duration is configured in days
                    if (System.currentTimeMillis() > lastDialogShownTime + (config.getUpdateDialogDuration() * 24L * 60L * 60L * 1000L) || config.isForceUpdateApp()) {
                        Dialog dialog = UpdateDialog.create(MainActivity.this, config, this::rateApp);
                        dialog.show();
                    }
                }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Config is fetched first, so the cached value is loaded before anything reads it.
        fetchConfig();
        // The database helper and views must exist before loadNotes, setupListeners and
        // handleLaunchExtras use them.
        noteDatabase = new NoteDatabaseHelper(this);
        bindViews();
        loadNotes();
        setupListeners();
        handleLaunchExtras();
        initAds();
        AppRater.rateAppIfNeeded(this);
        // firstGuide defaults to true, so the guide shows on first run; showGuide then sets it
        // false.
        if (PrefUtils.getBoolean(this, "firstGuide", true))
            showGuide();
        // Billing comes last; until then billingProcessor is null, which showRemoveAdsDialog
        // checks.
        initBilling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adsManager is set in onCreate through initAds, so it exists here.
        adsManager.destroyAds();
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings returns true right away; theme and remove ads fall through to the superclass
        // result.
        if (id == R.id.action_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (id == R.id.action_theme) {
            adsManager.showInterstitial(new AdCallback() {
                @Override
                public void onAdClosed() {
                    try {
                        Analytics.getInstance(MainActivity.this).logEvent("change_theme",
                                "device_info", Utils.getDeviceInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int prevTheme = PrefUtils.getInt(MainActivity.this, "SelectedTheme", 0);
                    // Wraps modulo themeCount. With 5, theme 4 becomes 0. A themeCount of 0
                    // would throw ArithmeticException.
                    int newTheme = (prevTheme + 1) % AppController.getInstance().themeCount;
                    PrefUtils.putInt(MainActivity.this, "SelectedTheme", newTheme);
                    // Finishes and restarts this activity after saving the next theme index.
                    finish();
                    Intent i = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(i);
                }

                @Override
                public void onAdLoadFailed() {

                }
            }, adProgressLayout, progressIndicator);
        } else if (id == R.id.action_remove_ads) {
            showRemoveAdsDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; otherwise it takes two presses within 4000 ms to exit.
        if (searchCard.getVisibility() == View.VISIBLE) {
            searchCard.setVisibility(View.GONE);
        } else if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            showToast("Press back again to Exit");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.pauseAds();
        Log.e("Tag", "pause");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notes are reloaded on every resume, so changes made in other activities appear, and the
        // saved sort is reapplied.
        loadNotes();
        sortNotes(PrefUtils.getInt(this, "SortingType", 1));
        adsManager.resumeAds();
    }

    /**
     * Sorts the full notes list in place, saves the choice as SortingType, passes the type to the
     * adapter and refreshes the grid through its filter.
     */
    public void sortNotes(int sortType) {
        searchCard.setVisibility(View.GONE);
        Comparator<Note> sorting;
        // Types 0 to 3 are created or updated date, ascending then descending; 5 is name
        // descending; 4 and any other value fall back to name ascending.
        switch (sortType) {
            case 0:
                sorting = Note.getDateCreatedAscendComparator();
                break;
            case 1:
                sorting = Note.getDateCreatedDecendComparator();
                break;
            case 2:
                sorting = Note.getDateUpdatedAscendComparator();
                break;
            case 3:
                sorting = Note.getDateUpdatedDecendComparator();
                break;
            case 5:
                sorting = Note.getNameDecendComparator();
                break;
            default:
                sorting = Note.getNameAscendComparator();

        }
        Collections.sort(notes, sorting);
        PrefUtils.putInt(this, "SortingType", sortType);
        notesAdapter.setSortType(sortType);
        notesAdapter.getFilter().filter(null);
    }

    public void showToast(String message) {
        CustomToast.showToast(this, message);
    }

}
