/*
 * A text view that, outside the layout editor, reads two optional attributes from
 * StyleableIds.attrGroupJ: index 0 names a font file in the app assets, and index 1 selects a text
 * style. Fonts are loaded once and reused through a static cache shared by every instance. All
 * three constructors funnel into init, so each one declares FileNotFoundException.
 */
package com.bravolin.stickynotes.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bravolin.stickynotes.StyleableIds;

import java.io.FileNotFoundException;
import java.util.WeakHashMap;

public class TextView extends AppCompatTextView {
    private static final int HTML_STYLE_STRIKE_THROUGH = 0;
    /**
     * Font cache keyed by asset path. WeakHashMap holds its keys weakly, so an entry can be
     * dropped once nothing else references the key string, and the font is then loaded again.
     */
    private static WeakHashMap<String, Typeface> fontMap = new WeakHashMap<String, Typeface>();

    public TextView(Context context) throws FileNotFoundException {
        super(context);
        init(context, null, 0);
    }

    public TextView(Context context, AttributeSet attrs) throws FileNotFoundException {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) throws FileNotFoundException {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) throws FileNotFoundException {

        // custom fonts and styles are not applied in layout editor mode.
        if (this.isInEditMode()) {
            return;
        }

        // Resolves the group from the XML attributes and the defStyle theme attribute. Index 0 is
        // read as the font path and index 1 as the style value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.attrGroupJ, defStyle, 0);

        if (typedArray != null) {
            // apply font family.
            if (typedArray.hasValue(0)) {

                String fontFile = typedArray.getString(0);
                Typeface typeface;

                if ((fontMap.containsKey(fontFile) == true) && fontMap.get(fontFile) != null) {
                    typeface = fontMap.get(fontFile);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontFile);

                    // A null typeface aborts construction of the view, and nothing is cached for
                    // that path.
                    if (typeface == null) {
                        throw new FileNotFoundException("Font file not found in asset : " + fontFile);
                    }

                    fontMap.put(fontFile, typeface);
                }

                setTypeface(typeface);
            }

            // apply text style.
            if (typedArray.hasValue(1)) {
                int mStyle = typedArray.getInt(1, -1);
                if (mStyle != -1) {
                    // Only style value 0 is handled, by ORing the strike-through flag into the
                    // existing paint flags so that earlier flags stay set. Any other value is
                    // ignored, and a missing value reads as -1 and is skipped.
                    switch (mStyle) {
                        case HTML_STYLE_STRIKE_THROUGH:
                            setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            break;
                    }
                }
            }
            typedArray.recycle();
        }
    }
}
