/*
 * Handles a long press on a grid note: it records the note's id, text and alarm id in the main
 * activity's fields, which the later menu actions read. It then opens the action menu dialog bound
 * to that position.
 */
package com.bravolin.stickynotes.activity;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.adapter.MenuAdapter;

class NoteLongClickListener implements AdapterView.OnItemLongClickListener {

    final MainActivity mainActivity;

    NoteLongClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        mainActivity.searchCard.setVisibility(View.GONE);
        // position indexes the grid's shown list, notesAdapter.notes.
        mainActivity.selectedNoteId = mainActivity.notesAdapter.notes.get(position).getId();
        mainActivity.selectedContent = mainActivity.notesAdapter.notes.get(position).getContent();
        mainActivity.alarmId = mainActivity.notesAdapter.notes.get(position).getAlarmID();
        final Dialog dialog = new Dialog(mainActivity, R.style.TransparentDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_menu);
        dialog.show();
        ListView menuList = dialog.findViewById(R.id.listViewMenu);
        menuList.setAdapter(new MenuAdapter(mainActivity.menuItems, mainActivity.menuIcons, mainActivity));
        // The new listener captures this dialog and position, so each menu action acts on the note
        // pressed here.
        menuList.setOnItemClickListener(new MenuItemClickListener(NoteLongClickListener.this, dialog, position));
        // Returning true consumes the long press, so the grid's item click listener does not also
        // open the note.
        return true;
    }

}
