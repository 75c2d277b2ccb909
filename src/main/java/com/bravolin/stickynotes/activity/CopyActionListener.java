/*
 * Interstitial callback for the note menu's copy entry: once the ad closes, it copies the
 * long-pressed note's text through the main activity.
 */
package com.bravolin.stickynotes.activity;

import com.bravolin.stickynotes.ads.AdCallback;

class CopyActionListener implements AdCallback {
    final MenuItemClickListener menuListener;

    CopyActionListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onAdClosed() {
        menuListener.listener.mainActivity.copyToClipboard();
    }

    @Override
    public void onAdLoadFailed() {
    }
}
