/*
 * Drawable that draws an optional background and, while pressed, a circle in the ripple colour
 * centred on the touch point. RippleManager calls press on down and move, and cancel on up. The
 * circle's radius always reaches the farthest corner of the bounds, so the whole area is covered.
 * Bounds, state and padding are passed on to the background, and the background can be swapped at
 * any time.
 */
package com.bravolin.stickynotes.design;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a background and, while pressed, a circle of the ripple colour spreading from the touch
 * point over the whole bounds.
 */
public class RippleDrawable extends Drawable {
    private Drawable background;
    /**
     * Used only for the ripple circle, so setAlpha and setColorFilter change the ripple and leave
     * the background as it is.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pressed;
    private float x, y;

    public RippleDrawable(Drawable background, int rippleColor) {
        paint.setColor(rippleColor);
        setBackgroundDrawable(background);
    }

    /**
     * Gives a new background the current bounds and state, so it matches the old one right away
     * and does not wait for the next bounds or state change.
     */
    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
        if (background != null) {
            background.setBounds(getBounds());
            background.setState(getState());
        }
        invalidateSelf();
    }

    public void press(float x, float y) {
        this.x = x;
        this.y = y;
        pressed = true;
        invalidateSelf();
    }

    public void cancel() {
        pressed = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (background != null) {
            background.draw(canvas);
        }
        if (pressed) {
            Rect b = getBounds();
            // The radius runs to the farthest corner. For bounds (0,0,100,50) and a touch at
            // (20,10): dx = max(20,80) = 80, dy = max(10,40) = 40, radius = hypot(80,40) ≈ 89.4,
            // which reaches corner (100,50).
            float dx = Math.max(x - b.left, b.right - x);
            float dy = Math.max(y - b.top, b.bottom - y);
            // save and restore limit the clip to this circle; without them the clip would stay on
            // the canvas for whatever is drawn after it.
            canvas.save();
            canvas.clipRect(b);
            canvas.drawCircle(x, y, (float) Math.hypot(dx, dy), paint);
            canvas.restore();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (background != null) {
            background.setBounds(bounds);
        }
    }

    @Override
    public boolean isStateful() {
        return background != null && background.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returning the background's result tells the framework whether a redraw is needed; with
        // no background, state changes never redraw.
        return background != null && background.setState(state);
    }

    @Override
    public boolean getPadding(Rect padding) {
        return background != null ? background.getPadding(padding) : super.getPadding(padding);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The ripple colour is drawn over the background, so the result can be see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
