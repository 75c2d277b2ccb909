/*
 * Shows the note color choices as a grid of images inside a transparent, untitled dialog that
 * closes on an outside touch. The constructor stores the header and body views and the note, and
 * loads the image resource ids; onCreate builds the grid from those ids. Tapping a cell paints the
 * header and body with that index's colors from the app-wide color sets, stores the index on the
 * note as its type, and closes the dialog.
 */
package com.bravolin.stickynotes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravolin.stickynotes.AppController;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.Utils;

public class BgColorDialog extends Dialog {

    Context context;
    RelativeLayout headerLayout;
    EditText bodyView;
    Note note;
    /**
     * Drawable ids from Utils.getNoteColors; their count sets the number of grid cells.
     */
    int bgResources [];

    public BgColorDialog(Context context, RelativeLayout headerLayout, EditText bodyView, Note note) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        this.headerLayout = headerLayout;
        this.bodyView = bodyView;
        this.note = note;

        bgResources = Utils.getNoteColors(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_grid_bg_color);

        setCanceledOnTouchOutside(true);
        GridView gridView = (GridView) findViewById(R.id.gridViewBGColor);
        gridView.setAdapter(new BgColorAdapter());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid position indexes both bgResources and colorSets, so colorSets needs an
                // entry for every cell, in the same order. Color.parseColor throws
                // IllegalArgumentException on a string it cannot read.
                headerLayout.setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets.get(position).getHeaderColor()));
                bodyView.setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets.get(position).getBodyColor()));

                // Only the index is kept on the note; the colors are looked up again from it.
                note.setPostNoteType(position);
                dismiss();
            }
        });
    }

    class BgColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bgResources.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is a fresh ImageView showing the drawable at the same index.
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(bgResources[position]);
            return imageView;
        }
    }

}
