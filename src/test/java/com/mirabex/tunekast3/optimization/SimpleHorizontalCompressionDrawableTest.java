/*
 * Tests SimpleHorizontalCompressionDrawable. compressedWidth counts the columns a one-row bitmap
 * keeps after build merges runs of equal adjacent columns. PlacingCanvas records where draw puts
 * the bitmap, so that rectangle can be compared with the drawable's offset bounds.
 */
package com.mirabex.tunekast3.optimization;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleHorizontalCompressionDrawableTest {

    private static int compressedWidth(int... columns) {
        // Each colour becomes one pixel column of a bitmap that is columns.length wide and one row
        // high.
        Bitmap bitmap = Bitmap.createBitmap(columns, columns.length, 1, Bitmap.Config.ARGB_8888);
        return SimpleHorizontalCompressionDrawable.build(bitmap, RuntimeEnvironment.getApplication().getResources(),
                Bitmap.Config.ARGB_8888).getBitmap().getWidth();
    }

    @Test
    public void runsOfEqualColumnsShrinkToOneAndDistinctColumnsStay() {
        int a = Color.RED;
        int b = Color.GREEN;
        int c = Color.BLUE;
        int d = Color.BLACK;
        assertEquals(2, compressedWidth(a, a, a, b, b));
        assertEquals(3, compressedWidth(a, b, c));
        // Only adjacent equal columns merge: the d, d pair becomes one column while the repeated
        // a, b, c stay, so eight columns give seven.
        assertEquals(7, compressedWidth(a, b, c, d, d, a, b, c));
    }

    /** Keeps where the last bitmap lands on screen after its scale and translate calls. */
    private static class PlacingCanvas extends Canvas {
        /**
         * Starts from the identity. Scale multiplies in, so later translate and drawBitmap calls
         * work in scaled units, as a Canvas matrix does.
         */
        float scaleX = 1, scaleY = 1, left, top;
        Rect placed;

        @Override
        public void scale(float x, float y) {
            scaleX *= x;
            scaleY *= y;
        }

        @Override
        public void translate(float x, float y) {
            left += x * scaleX;
            top += y * scaleY;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // Only this drawBitmap overload is recorded, and each call overwrites placed. The int
            // casts truncate fractional edges.
            placed = new Rect((int) (left + dst.left * scaleX), (int) (top + dst.top * scaleY),
                    (int) (left + dst.right * scaleX), (int) (top + dst.bottom * scaleY));
        }
    }

    @Test
    public void drawsIntoItsBoundsWhenTheyAreOffsetAndScaled() {
        SimpleHorizontalCompressionDrawable drawable = new SimpleHorizontalCompressionDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(new int[] {Color.RED}, 1, 1, Bitmap.Config.ARGB_8888), new int[] {1}, 1);
        // The bounds are 4 by 2 at offset (10, 20). For example, translate(10, 20), then scale(4,
        // 2) and a dst of (0, 0, 1, 1) give (10, 20, 14, 22).
        drawable.setBounds(10, 20, 14, 22);
        PlacingCanvas canvas = new PlacingCanvas();
        drawable.draw(canvas);
        assertEquals(new Rect(10, 20, 14, 22), canvas.placed);
    }
}
