package com.mirabex.tunekast3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mirabex.tunekast3.R;

/**
 * A FrameLayout that clips its children to rounded corners; each corner can be turned off.
 */
public class RoundedFrameLayout extends FrameLayout {

    private float radius;
    /**
     * Order: top left, top right, bottom left, bottom right.
     */
    private final boolean[] corners = {true, true, true, true};

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults to three times the cell image radius.
        radius = 3 * getResources().getDimension(R.dimen.n_vertical_cell_image_radius);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setCornersEnabled(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        corners[0] = topLeft;
        corners[1] = topRight;
        corners[2] = bottomLeft;
        corners[3] = bottomRight;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping in dispatchDraw clips the children. Save and restore keep the clip from
        // reaching later drawing.
        canvas.save();
        canvas.clipPath(roundedPath(getWidth(), getHeight(), radius, corners));
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /** A w x h rectangle whose enabled corners (top left, top right, bottom left, bottom right) are rounded. */
    static Path roundedPath(int w, int h, float radius, boolean[] corners) {
        float[] radii = new float[8];
        // addRoundRect takes radii top left, top right, bottom right, bottom left, so corner 3
        // (bottom right) comes third.
        int[] order = {0, 1, 3, 2}; // the path goes clockwise from the top left
        for (int i = 0; i < 4; i++) {
            float r = corners[order[i]] ? radius : 0;
            // Equal x and y radii make circular corners.
            radii[2 * i] = r;
            radii[2 * i + 1] = r;
        }
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        return path;
    }
}
