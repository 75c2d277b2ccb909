/*
 * Interstitial callback for the note menu's delete entry: after the ad closes it opens the delete
 * confirmation with the menu dialog, the selected note id and the grid position.
 */
package com.bravolin.stickynotes.activity;

import com.bravolin.stickynotes.ads.AdCallback;

//delete note
class DeleteActionListener implements AdCallback {

    final MenuItemClickListener menuListener;

    DeleteActionListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onAdClosed() {
        menuListener.listener.mainActivity.confirmDelete(menuListener.dialog, menuListener.listener.mainActivity.selectedNoteId,
                menuListener.position);
    }

    @Override
    public void onAdLoadFailed() {
    }
}
