package com.bravolin.stickynotes.design;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider for the note's text size in sp, from MIN_VALUE to MAX_VALUE (a new note starts at 20).
 * The position is the value's place in that range, from 0 to 1.
 */
public class Slider extends AppCompatSeekBar {
    private static final int MIN_VALUE = 10;
    private static final int MAX_VALUE = 50;

    public interface OnPositionChangeListener {
        void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue);
    }

    private OnPositionChangeListener onPositionChangeListener;
    private int value = MIN_VALUE;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_VALUE - MIN_VALUE);
        value = MIN_VALUE + getProgress();
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int oldValue = value;
                value = MIN_VALUE + progress;
                if (onPositionChangeListener != null && oldValue != value) {
                    onPositionChangeListener.onPositionChanged(Slider.this, fromUser,
                            position(oldValue), position(value), oldValue, value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private static float position(int value) {
        return (value - MIN_VALUE) / (float) (MAX_VALUE - MIN_VALUE);
    }

    /**
     * Moves the thumb to the value, kept within the range; animate slides it there on API 24+.
     */
    public void setValue(float value, boolean animate) {
        int progress = Math.round(value) - MIN_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(progress, animate);
        } else {
            setProgress(progress);
        }
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        onPositionChangeListener = listener;
    }
}
