/*
 * Keeps a bounded, newest-last list of amplitude samples and draws each sample as a vertical line
 * centred on the middle of the view. updateVisualizer and clearAmplitudes change the list under
 * its lock, and onDraw reads it under the same lock, so the two threads never touch it at once.
 * updateVisualizer only stores the sample; nothing here invalidates the view.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * The recorder's wave: one vertical bar a sample, newest on the right. Samples come from the
 * recording thread; drawing happens on the UI thread.
 */
public class AudioRecorderVisualizerView extends View {

    private static final int BAR_WIDTH = 4;

    private final LinkedList<Short> amplitudes = new LinkedList<>();
    private final Paint paint = new Paint();

    public AudioRecorderVisualizerView(Context context) {
        this(context, null);
    }

    public AudioRecorderVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(BAR_WIDTH / 2f);
    }

    public void updateVisualizer(short amplitude) {
        synchronized (amplitudes) {
            amplitudes.add(amplitude);
            // The list holds at most width / 4 samples, and never fewer than 1. A 400 px wide view
            // keeps 100 samples; before layout the width is 0, so only the latest sample is kept.
            while (amplitudes.size() > Math.max(1, getWidth() / BAR_WIDTH)) {
                amplitudes.removeFirst();
            }
        }
    }

    public void clearAmplitudes() {
        synchronized (amplitudes) {
            amplitudes.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        synchronized (amplitudes) {
            // The start is chosen so the last bar ends at the right edge: 30 samples in 400 px
            // start at x = 280.
            int x = getWidth() - amplitudes.size() * BAR_WIDTH;
            for (short amplitude : amplitudes) {
                // Full scale reaches the middle: with a height of 200 the middle is 100, and an
                // amplitude of 16383 draws about 50 px above and below it.
                float half = Math.abs(amplitude) * middle / Short.MAX_VALUE;
                canvas.drawLine(x, middle - half, x, middle + half, paint);
                x += BAR_WIDTH;
            }
        }
    }
}
