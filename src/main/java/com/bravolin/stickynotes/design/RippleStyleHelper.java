/*
 * Reads text size, text colour and background from attributes and a style, and sets each one found
 * on a TextView. Attributes the style does not give leave the view's current values in place.
 */
package com.bravolin.stickynotes.design;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Applies the look a style gives (text size, text colour, background) to an existing view.
 */
public class RippleStyleHelper {
    // Ascending order, as obtainStyledAttributes requires.
    private static final int[] STYLE_ATTRS = new int[] {
            android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background };

    /**
     * Indexes 0, 1 and 2 follow the order of STYLE_ATTRS. The size is read in pixels and set with
     * COMPLEX_UNIT_PX, so it is not scaled a second time.
     */
    public static void applyAttributes(TextView v, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = v.getContext().obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        if (a.hasValue(0)) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        }
        if (a.hasValue(1)) {
            v.setTextColor(a.getColorStateList(1));
        }
        if (a.hasValue(2)) {
            v.setBackground(a.getDrawable(2));
        }
        // The TypedArray is recycled only after all three reads; using it after recycle is not
        // allowed.
        a.recycle();
    }

    public static void applyStyle(TextView v, int resId) {
        // With no AttributeSet and no defStyleAttr, only the style resource resId supplies values.
        applyAttributes(v, null, 0, resId);
    }
}
