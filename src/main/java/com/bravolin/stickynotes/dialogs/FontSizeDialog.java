/*
 * Lets the user resize a note's text with a slider, in a transparent dialog stretched to fill the
 * screen and closed by an outside touch. The slider starts at the note's stored size. Each change
 * writes the new value to the edit text and the note at once, so there is no confirm step and
 * dismissing keeps the last value.
 */
package com.bravolin.stickynotes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.design.Slider;
import com.bravolin.stickynotes.model.Note;

public class FontSizeDialog extends Dialog{
    EditText editText;
    Slider slider;
    Note note;

    public FontSizeDialog(Context context, EditText editText, Note note) {
        super(context, R.style.TransparentDialog);
        this.editText = editText;
        this.note = note;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_size);

        setCanceledOnTouchOutside(true);
        slider = (Slider) findViewById(R.id.seekBarFontSize);
        // The listener is attached only after this, so placing the starting value cannot trigger
        // it.
        slider.setValue(note.getFontSize(), true);
        slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                // TextView.setTextSize takes this integer as sp, the same number that is stored on
                // the note.
                editText.setTextSize(newValue);
                note.setFontSize(newValue);
            }
        });

    }
}
