/*
 * Builds a font color dialog from an inflated popup layout, all within the constructor, and wires
 * in a color picker seeded from the edit text. The layout's third button is hidden, leaving Ok and
 * Cancel. The edit text and note arrive as final parameters so the click handlers can write the
 * picked color into both, and every click closes the dialog. onStart adds a fade animation to the
 * window when there is one.
 */
package com.bravolin.stickynotes.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.design.Button;
import com.bravolin.stickynotes.design.CustomDialog;
import com.bravolin.stickynotes.model.Note;
import com.rarepebble.colorpicker.ColorPickerView;

/**
 * Lets the user pick a note's font color. Ok applies the choice to both the text view and the
 * note; Cancel closes without changing either.
 */
public class ColorPickerDialog extends CustomDialog {

    TextView titleView;
    Button positiveButton, neutralButton, negativeButton;

    ColorPickerView colorPicker;

    public ColorPickerDialog(Context context, final EditText editText, final Note note) {
        super(context);
        // Passing null clears the dialog's own title; the layout's title view carries the heading
        // instead.
        setTitle(null);


        View dialogView = LayoutInflater.from(context).inflate(R.layout.color_picker_popup, null);

        titleView = (TextView) dialogView.findViewById(R.id.tvPopupVideoTitle);

        positiveButton = (Button) dialogView.findViewById(R.id.btnPopupPositive);
        neutralButton = (Button) dialogView.findViewById(R.id.btnPopupNeutral);
        negativeButton = (Button) dialogView.findViewById(R.id.btnPopupNegative);

        colorPicker = (ColorPickerView) dialogView.findViewById(R.id.colorPicker);

        // Starts from the text view's current color, so pressing Ok without moving the picker
        // keeps the same color.
        colorPicker.setColor(editText.getCurrentTextColor());

        // INVISIBLE rather than GONE keeps the button's space, so the other two buttons stay where
        // the layout puts them.
        negativeButton.setVisibility(View.INVISIBLE);

        titleView.setText("Select Color");

        positiveButton.setText("Ok");
        neutralButton.setText("Cancel");

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both writes read the picker's current color, so the view and the stored note end
                // up the same.
                editText.setTextColor(colorPicker.getColor());
                note.setFontColor(colorPicker.getColor());
                dismiss();
            }
        });

        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        setContentView(dialogView);
    }

    @Override
    public void onStart() {

        super.onStart();

        // getWindow may return null, in which case the fade animation is skipped.
        if (getWindow() == null) {

            return;
        }

        getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }


}
