package com.bravolin.stickynotes.design;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Resolves which style a view follows and keeps the views that follow one. A style id has no
 * per-theme replacement, so it resolves to itself.
 */
public class StyleResolver {

    /**
     * A view whose style follows the theme.
     */
    public interface ThemeListener {
        void refreshStyle(ThemeRegistry themeRegistry);
    }

    /**
     * The views registered to follow the theme.
     */
    public static class ThemeRegistry {
        final Set<ThemeListener> listeners = new LinkedHashSet<ThemeListener>();
    }

    private static StyleResolver instance;
    private final ThemeRegistry themeRegistry = new ThemeRegistry();

    public static synchronized StyleResolver getInstance() {
        if (instance == null) {
            instance = new StyleResolver();
        }
        return instance;
    }

    /**
     * The style a view was given: its style attribute, else the style the theme gives for
     * defStyleAttr, else defStyleRes. 0 means none.
     */
    public static int getStyleId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleId = attrs == null ? 0 : attrs.getStyleAttribute();
        if (styleId == 0 && defStyleAttr != 0) {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(defStyleAttr, value, true)) {
                styleId = value.resourceId;
            }
        }
        return styleId != 0 ? styleId : defStyleRes;
    }

    public int getStyle(int styleId) {
        return styleId;
    }

    public void registerListener(ThemeListener listener) {
        themeRegistry.listeners.add(listener);
    }

    public void unregisterListener(ThemeListener listener) {
        themeRegistry.listeners.remove(listener);
    }
}
