/*
 * Receives notice that an interstitial failed to load or was closed.
 */
package com.bravolin.stickynotes.ads;

public interface AdCallback {
    void onAdLoadFailed();
    void onAdClosed();
}
