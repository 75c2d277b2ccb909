package com.bravolin.stickynotes.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message as a Toast.
 */
public class CustomToast {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
