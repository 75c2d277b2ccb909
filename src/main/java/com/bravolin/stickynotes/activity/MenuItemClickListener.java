/*
 * Handles a tap in one note's long-press menu, routing by row index to the main activity's copy,
 * share, reminder, color, delete or export action. It holds the menu dialog and the grid position
 * captured at long press; copy, delete and export run only after an interstitial closes.
 */
package com.bravolin.stickynotes.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final NoteLongClickListener listener;

    final Dialog dialog;
    final int position;

    MenuItemClickListener(NoteLongClickListener listener, Dialog dialog, int position) {
        this.listener = listener;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row indexes follow menuItems in MainActivity, so reordering that array without this
        // switch triggers the wrong action.
        switch (i) {
            case 0:
                dialog.dismiss();
                listener.mainActivity.adsManager.showInterstitial(new CopyActionListener(MenuItemClickListener.this),
                        listener.mainActivity.adProgressLayout, listener.mainActivity.progressIndicator);
                break;
            case 1:

                listener.mainActivity.shareNote(listener.mainActivity.selectedContent);

                break;
            case 2:
                listener.mainActivity.editing = false;
                // Shorten the note text shown in the reminder dialog
                if (listener.mainActivity.selectedContent.length() > 20) {
                    // For example, a 25-character note becomes its first 20 characters plus "...",
                    // 23 in all, until the next long press resets it.
                    listener.mainActivity.selectedContent = listener.mainActivity.selectedContent.substring(0, 20) + "...";
                }
                listener.mainActivity.showReminderDialog(position);
                break;
            case 3:
                // Passes the database id and the shown-list position, so the picker updates both
                // the row and the in-memory note.
                listener.mainActivity.showColorPicker(listener.mainActivity.notesAdapter.notes.get(position).getId(), position);
                break;
            // The menu stays open here; confirmDelete dismisses it only after the row is deleted.
            case 4:
                listener.mainActivity.adsManager.showInterstitial(new DeleteActionListener(MenuItemClickListener.this),
                        listener.mainActivity.adProgressLayout, listener.mainActivity.progressIndicator);
                break;
            case 5:
                dialog.dismiss();
                listener.mainActivity.adsManager.showInterstitial(new ExportActionListener(MenuItemClickListener.this),
                        listener.mainActivity.adProgressLayout, listener.mainActivity.progressIndicator);

                break;
            default:
                break;
        }
    }

}
