/*
 * Indeterminate ProgressBar that shows and hides by switching visibility at once, with no
 * animation; both constructors turn on indeterminate mode themselves.
 */
package com.bravolin.stickynotes.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A plain indeterminate spinner shown while an interstitial is about to appear.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void smoothToShow() {
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        // GONE rather than INVISIBLE, so the hidden spinner takes no room in its layout.
        setVisibility(GONE);
    }
}
