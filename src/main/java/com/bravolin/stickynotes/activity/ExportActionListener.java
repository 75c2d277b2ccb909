/*
 * Interstitial callback for the note menu's export entry: after the ad closes it starts
 * ExportAsImageActivity. It passes the note at the captured position in the adapter's shown list
 * as the "Note" extra.
 */
package com.bravolin.stickynotes.activity;

import android.content.Intent;

import com.bravolin.stickynotes.ads.AdCallback;

class ExportActionListener implements AdCallback {

    final MenuItemClickListener menuListener;

    ExportActionListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(menuListener.listener.mainActivity, ExportAsImageActivity.class);
        intent.putExtra("Note", menuListener.listener.mainActivity.notesAdapter.notes.get(menuListener.position));
        menuListener.listener.mainActivity.startActivity(intent);
    }

    @Override
    public void onAdLoadFailed() {
    }
}
