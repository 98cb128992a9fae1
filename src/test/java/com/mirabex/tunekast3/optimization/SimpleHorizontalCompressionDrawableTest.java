package com.mirabex.tunekast3.optimization;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleHorizontalCompressionDrawableTest {

    private static int compressedWidth(int... columns) {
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
        assertEquals(7, compressedWidth(a, b, c, d, d, a, b, c));
    }
}
