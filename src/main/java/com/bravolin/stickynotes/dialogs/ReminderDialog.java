/*
 * Sets or clears a reminder for a note. onCreate fills a date text and a time text from the note's
 * stored reminder or from now, and sets the toggle. Tapping either text opens a picker seeded from
 * that text, and the picker callbacks write back formatted text. Ok hands off to saveReminder,
 * which joins the two texts and parses them into a timestamp. It then either saves that time to
 * the database, schedules an alarm and updates the note, or, with the toggle off, zeroes the
 * reminder and cancels the alarm. The texts are the only store of the picked moment, so their
 * formats must match what saveReminder parses.
 */
package com.bravolin.stickynotes.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.database.NoteDatabaseHelper;
import com.bravolin.stickynotes.design.Button;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.ui.CustomToast;
import com.bravolin.stickynotes.util.AlarmScheduler;
import com.bravolin.stickynotes.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class ReminderDialog extends Dialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    /**
     * Timestamp filled in by saveReminder; zero means none.
     */
    long reminderTime = 0;
    /**
     * Mirror of the toggle, kept in step by its listener.
     */
    boolean reminderEnabled = false;

    SwitchCompat reminderToggle;
    TextView timeText, dateText;
    Button okButton, cancelButton;

    Context context;
    Note note;
    FragmentManager fragmentManager;

    public ReminderDialog(Context context, Note note, FragmentManager fragmentManager) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        this.note = note;
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reminder);
        setCanceledOnTouchOutside(true);
        
        findViews();
        // Listeners must be bound before the toggle is set below. setChecked(true) then fires the
        // listener and sets reminderEnabled, while setChecked(false) on an unchecked switch fires
        // nothing and the field is already false.
        bindListeners();

        // A value of zero or less means no reminder is stored.
        if (note.getReminder() > 0){
            timeText.setText(Utils.formatTimeWith(note.getReminder(), "hh:mm aa"));
            dateText.setText(Utils.formatTimeWith(note.getReminder(), "EEE, dd/MM/yyyy"));
            reminderToggle.setChecked(true);
        }else{
            timeText.setText(Utils.formatNow("hh:mm aa"));
            dateText.setText(Utils.formatNow("EEE, dd/MM/yyyy"));
            reminderToggle.setChecked(false);
        }
        
    }
    
    private void bindListeners(){
        reminderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reminderEnabled = isChecked;
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reparses the shown text so the picker opens on the date already displayed.
                Calendar calendar = Utils.parseCalendar(dateText.getText().toString(), "EEE, dd/MM/yyyy");
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ReminderDialog.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Earlier days cannot be picked, but a past time on today still can, and
                // saveReminder catches that.
                datePickerDialog.setMinDate(Calendar.getInstance());
                datePickerDialog.show(fragmentManager, "Datepickerdialog");
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Utils.parseCalendar(timeText.getText().toString(), "hh:mm aa");
                // HOUR_OF_DAY yields 0–23 even though the text is 12-hour; false asks the picker
                // for a 12-hour clock.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(ReminderDialog.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show(fragmentManager, "Datepickerdialog");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReminder();
            }
        });
    }

    private void saveReminder(){
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);

        if (reminderEnabled){ //Preparing for alarm creation
            // The joined text must fit the combined pattern, which is the two display patterns
            // separated by one space.
            String reminder = dateText.getText().toString() + " " + timeText.getText().toString();
            reminderTime = Utils.parseDate(reminder, "EEE, dd/MM/yyyy hh:mm aa");


            // A past or current moment shows a toast and leaves the dialog open with nothing
            // saved.
            if (reminderTime > System.currentTimeMillis()) {
                // Save reminder time on current note
                ContentValues values = new ContentValues();
                values.put("reminder", reminderTime);

                // Put them into database
                NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(context);
                databaseHelper.updateValues(values, note.getId());


                String noteString = note.getContent();

                // Only the first 20 characters go to the alarm, e.g. "Buy milk and eggs tomorrow"
                // becomes "Buy milk and eggs to".
                if (noteString.length() > 20)
                    noteString = noteString.subSequence(0, 20).toString();

                alarmScheduler.scheduleAlarm(reminderTime, note.getId(),noteString);
                note.setReminder(reminderTime);

                dismiss();

            } else {
                CustomToast.showToast(context, "Past Time Set");
            }

        }else{ // Removing alarm for current note
            ContentValues values = new ContentValues();
            // Zero matches the check in onCreate that treats a reminder of zero or less as unset.
            values.put("reminder", 0);

            // Put them into database
            NoteDatabaseHelper databaseHelper = new NoteDatabaseHelper(context);
            databaseHelper.updateValues(values, note.getId());
            alarmScheduler.cancelAlarm(note.getId());
            note.setReminder(0);

            dismiss();
        }
    }

    private void findViews(){
        reminderToggle = (SwitchCompat) findViewById(R.id.toggleButtonReminder);

        timeText = (TextView) findViewById(R.id.buttonTime);
        dateText = (TextView) findViewById(R.id.buttonDate);

        okButton = (Button) findViewById(R.id.buttonOK);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
    }


    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        Utils.logEvent("tag", hourOfDay + ":"+ minute + ":" + second);
        // Zero-pads each part, e.g. 15 and 5 become "15:05", which reformatDate turns into 12-hour
        // text such as "03:05 PM".
        String hour = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
        String mins = minute < 10 ? "0" + minute : minute + "";

        hour = Utils.reformatDate(hour + ":" + mins, "HH:mm", "hh:mm aa");
        timeText.setText(hour);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The result is read as dd/MM/yyyy and reshaped to add the weekday, matching the pattern
        // used in onCreate and saveReminder.
        String date = Utils.formatDate(year, monthOfYear, dayOfMonth);
        date = Utils.reformatDate(date,"dd/MM/yyyy", "EEE, dd/MM/yyyy");
        dateText.setText(date);
    }
}
