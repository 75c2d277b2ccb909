package com.bravolin.stickynotes.design;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Dialog without a title bar, whose whole look comes from the content view it is given.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
