/*
 * Fits a view with a RippleDrawable and turns its touch events into press and cancel calls. init
 * must run first: it stores the view and wraps the current background, unless the view is in edit
 * mode or already has a ripple. onTouchEvent checks the background type on every call, so a
 * background replaced later turns the ripple off without failing. Clicks given to this listener go
 * on to the listener set with setOnClickListener, if any.
 */
package com.bravolin.stickynotes.design;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Puts a RippleDrawable behind a view, drives it from the view's touches and passes the view's
 * clicks on to the listener it was given.
 */
public class RippleManager implements View.OnClickListener {
    private View view;
    private View.OnClickListener onClickListener;

    public void init(View v, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The view is stored before the early returns, so onTouchEvent can still find an existing
        // RippleDrawable.
        view = v;
        if (v.isInEditMode() || v.getBackground() instanceof RippleDrawable) {
            return;
        }
        TypedValue value = new TypedValue();
        // Takes the platform's colorControlHighlight when the theme defines it; otherwise uses
        // black at alpha 64 of 255, about 25%.
        int rippleColor = context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, value, true)
                ? value.data : Color.argb(64, 0, 0, 0);
        v.setBackground(new RippleDrawable(v.getBackground(), rippleColor));
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returns false for a disabled view or a background that isn't a ripple, so that event is
        // not consumed here.
        if (view == null || !view.isEnabled() || !(view.getBackground() instanceof RippleDrawable)) {
            return false;
        }
        RippleDrawable ripple = (RippleDrawable) view.getBackground();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // Each move presses again at the new point, so the circle's centre follows the finger.
            case MotionEvent.ACTION_MOVE:
                ripple.press(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ripple.cancel();
                break;
        }
        // Every event reaching this point is reported as handled, including ones the switch
        // ignores, such as extra pointers.
        return true;
    }

    /**
     * Static, so code that holds only the view, not its manager, can clear a ripple that is still
     * showing.
     */
    public static void cancelRipple(View v) {
        Drawable background = v.getBackground();
        if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).cancel();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }
}
