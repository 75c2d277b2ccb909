/*
 * Round ImageButton whose background and clipping are set up in the constructor. When no
 * android:background is present in XML, or the view is built in code, it gets an oval
 * GradientDrawable filled with the theme's colorAccent, falling back to dark grey when that
 * attribute does not resolve. In every case an oval outline that follows the view's current size
 * clips everything the button draws, including a background given in XML.
 */
package com.bravolin.stickynotes.design;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;

import com.bravolin.stickynotes.R;

/**
 * Round action button showing its android:src icon. Without an android:background it is filled
 * with the theme's accent colour; either way it is clipped to a circle.
 */
public class FloatingActionButton extends ImageButton {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Checks the raw XML attribute in the android namespace, not the resolved style, so a
        // background that comes only from a style still gets replaced by the accent circle.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            TypedValue value = new TypedValue();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)
                    ? value.data : Color.DKGRAY);
            setBackground(circle);
        }
        // The outline is worked out from getWidth and getHeight each time it is asked for, so the
        // oval follows later size changes.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
