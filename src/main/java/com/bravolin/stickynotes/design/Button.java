/*
 * A button that draws a touch ripple and can restyle itself from a shared theme registry.
 * Construction applies the attributes, sets up the ripple and records a style id. While attached
 * with a nonzero id, the button listens to StyleResolver and reapplies the mapped style whenever
 * the mapping changes. Touches and clicks pass through a lazily created RippleManager, which also
 * holds the caller's click listener.
 */
package com.bravolin.stickynotes.design;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class Button extends AppCompatButton implements StyleResolver.ThemeListener {
    protected int styleId;
    private RippleManager rippleManager;
    /**
     * Starts at Integer.MIN_VALUE, so the first refresh applies whatever style the resolver
     * returns unless that style is MIN_VALUE itself.
     */
    protected int resolvedStyle = Integer.MIN_VALUE;

    public Button(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        RippleStyleHelper.applyAttributes(this, attrs, defStyleAttr, defStyleRes);
        setupRipple(context, attrs, defStyleAttr, defStyleRes);
        styleId = StyleResolver.getStyleId(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Apply the styles specified in the resource style to the View.
     * @param resId The resource id of a style resource
     */
    public void applyStyle(int resId){
        RippleStyleHelper.applyStyle(this, resId);
        setupRipple(getContext(), null, 0, resId);
    }

    protected void setupRipple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        getRippleManager().init(this, context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void refreshStyle(StyleResolver.ThemeRegistry themeRegistry) {
        final int themeResId = StyleResolver.getInstance().getStyle(styleId);
        // Reapplying only on change avoids rebuilding the ripple on every theme notification. The
        // argument is never read, which lets onAttachedToWindow pass null.
        if(resolvedStyle != themeResId){
            resolvedStyle = themeResId;
            applyStyle(themeResId);
        }
    }

    protected RippleManager getRippleManager(){
        if(rippleManager == null){
            synchronized (RippleManager.class){
                if(rippleManager == null){
                    rippleManager = new RippleManager();
                }
            }
        }
        return rippleManager;
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        if(styleId != 0) {
            StyleResolver.getInstance().registerListener(this);
            // Refreshing right after registering picks up any theme change made while the view was
            // detached.
            refreshStyle(null);
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        RippleManager.cancelRipple(this);
        if(styleId != 0) {
            StyleResolver.getInstance().unregisterListener(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean handledBySuper = super.onTouchEvent(event);
        // Both handlers always run, because each result is computed before the two are combined,
        // so the ripple sees every touch even when the superclass consumes it.
        final boolean handledByRipple = getRippleManager().onTouchEvent(event);
        return handledBySuper || handledByRipple;
    }

    @Override
    public void setBackgroundDrawable(Drawable background){
        final Drawable bg = getBackground();
        // When a ripple already wraps the background, a new plain drawable becomes the ripple's
        // inner background instead, so the ripple stays in place.
        if(bg instanceof RippleDrawable && !(background instanceof RippleDrawable)){
            ((RippleDrawable)bg).setBackgroundDrawable(background);
        } else {
            super.setBackgroundDrawable(background);
        }
    }

    // Clicks go through the ripple manager, which keeps the given listener
    @Override
    public void setOnClickListener(View.OnClickListener listener){
        RippleManager rippleManager = getRippleManager();
        // The ripple manager keeps the given listener and is installed as the real listener. The
        // recursive call passes the manager itself, which takes the first branch and ends the
        // recursion.
        if(listener == rippleManager){
            super.setOnClickListener(listener);
        } else {
            rippleManager.setOnClickListener(listener);
            setOnClickListener(rippleManager);
        }
    }
}
