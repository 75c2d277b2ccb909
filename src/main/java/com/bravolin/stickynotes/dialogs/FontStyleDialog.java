/*
 * Presents the font choices as a list in a full-screen dialog titled "Font Style". The adapter is
 * given the note's current style index, and the list scrolls to that row. Picking a row stores its
 * index on the note, applies the matching typeface to the edit text, refreshes the adapter and
 * closes the dialog.
 */
package com.bravolin.stickynotes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravolin.stickynotes.AppController;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.adapter.FontStyleAdapter;
import com.bravolin.stickynotes.model.Note;

public class FontStyleDialog extends Dialog {

    public FontStyleDialog(Context context, EditText editText, Note note) {
        super(context, R.style.full_screen_dialog);
        this.context = context;
        this.editText = editText;
        this.note = note;
    }

    /**
     * Kept for building the adapter and for reaching the assets when a font is loaded.
     */
    Context context;

    ListView menuList;
    FontStyleAdapter adapter;
    TextView titleView;

    EditText editText;
    Note note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_menu);


        setCanceledOnTouchOutside(true);

        menuList = (ListView) findViewById(R.id.listViewMenu);
        titleView = (TextView) findViewById(R.id.textViewTitle);

        titleView.setText("Font Style");

        adapter = new FontStyleAdapter(context, note.getFontStyle());

        menuList.setAdapter(adapter);
        // Scrolls so the current style's row is in view when the dialog opens.
        menuList.setSelection(note.getFontStyle());

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                note.setFontStyle(position);

                // The row position indexes AppController's fontFiles, so that list must follow the
                // adapter's order. An entry equal to "Default" in any case maps to the built-in
                // sans-serif face; every other entry is read as an asset path.
                if(AppController.getInstance().fontFiles.get(position).equalsIgnoreCase("Default")){
                    editText.setTypeface(Typeface.SANS_SERIF);
                }else{
                    editText.setTypeface(Typeface.createFromAsset(context.getAssets(),AppController.getInstance().fontFiles.get(position)));
                }

                adapter.notifyDataSetChanged();
                dismiss();
            }
        });

    }
}
