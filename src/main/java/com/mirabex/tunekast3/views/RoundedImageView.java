/*
 * Clips the image's drawing to the rounded path built by RoundedFrameLayout.roundedPath, which is
 * rebuilt from the current size and settings on each draw. The radius starts at 0, so the view
 * shows square corners until setRadius is called.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView with rounded corners; each corner can be turned off.
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * The radius stays 0 until setRadius; there is no default from resources as RoundedFrameLayout
     * has.
     */
    private float radius;
    private final boolean[] corners = {true, true, true, true};

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * The array keeps the argument order top left, top right, bottom left, bottom right, which
     * roundedPath expects.
     */
    public void setCornersEnabled(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        corners[0] = topLeft;
        corners[1] = topRight;
        corners[2] = bottomLeft;
        corners[3] = bottomRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only onDraw is clipped. View.draw paints the background before onDraw, so the background
        // keeps square corners.
        canvas.clipPath(RoundedFrameLayout.roundedPath(getWidth(), getHeight(), radius, corners));
        super.onDraw(canvas);
        canvas.restore();
    }
}
