// Stand-in for the rarepebble colorpicker library's ColorPickerView: a swatch above red, green and blue sliders.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final View swatch;
    private final SeekBar red, green, blue;
    private int color = Color.BLACK;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        red = addBar(context, Color.RED);
        green = addBar(context, Color.GREEN);
        blue = addBar(context, Color.BLUE);
        setColor(color);
    }

    private SeekBar addBar(Context context, int tint) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setBackgroundColor(Color.argb(64, Color.red(tint), Color.green(tint), Color.blue(tint)));
        bar.setOnSeekBarChangeListener(this);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    public void setColor(int color) {
        this.color = color;
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        swatch.setBackgroundColor(color);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Alpha keeps whatever setColor last gave, since this stub has only red, green and
            // blue sliders; the library's view also shows an alpha slider unless it is turned off.
            color = Color.argb(Color.alpha(color), red.getProgress(), green.getProgress(), blue.getProgress());
            swatch.setBackgroundColor(color);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
