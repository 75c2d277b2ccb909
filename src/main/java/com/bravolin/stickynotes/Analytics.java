/*
 * Wraps Firebase Analytics in a lazily created singleton; logEvent turns a flat list of strings
 * into key/value pairs of an event bundle.
 */
package com.bravolin.stickynotes;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private FirebaseAnalytics firebase;

    private static Analytics instance;

    private Analytics(Context context) {
        if (firebase == null) {
            firebase = FirebaseAnalytics.getInstance(context);
        }
    }

    public static Analytics getInstance(Context context) {
        if (instance!=null)
            return instance;

        // Passes the application context, so the cached instance does not keep an activity alive.
        return instance = new Analytics(context.getApplicationContext());
    }

    public void logEvent(String eventName, String ... params) {
        // An odd count drops the whole event without logging; for example ("a","1","b") sends
        // nothing.
        if (params.length % 2 != 0) return;
        Bundle bundle = new Bundle();
        for (int i = 0; i < params.length; i += 2) {
            bundle.putString(params[i], params[i + 1]);
        }
        firebase.logEvent(eventName, bundle);
    }
}
