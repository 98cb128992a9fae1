package com.mirabex.tunekast3.activities.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds drawables and colour lists in the station's theme colour.
 */
public class ColorChanger {

    /**
     * The one state set both selectors and the text colour list test for the checked state.
     */
    private static final int[] CHECKED = {android.R.attr.state_checked};

    private static Drawable tinted(Context context, int drawableRes, int color) {
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // uses of the same resource.
        Drawable drawable = context.getDrawable(drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    private static Drawable selector(Drawable checked, Drawable other) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(CHECKED, checked);
        // The empty set matches every state, and the first matching entry wins, so the checked
        // entry must be added before it.
        selector.addState(new int[0], other);
        return selector;
    }

    /** Checked: the selected drawable in color; otherwise the non-selected one as it is. */
    public static Drawable buildButtonSelectorDrawable(Context context, int selectedDrawableRes, int nonSelectedDrawableRes, int color) {
        return selector(tinted(context, selectedDrawableRes, color), context.getDrawable(nonSelectedDrawableRes).mutate());
    }

    /** Checked: the selected drawable in color; otherwise the non-selected outline, drawn in color. */
    public static Drawable buildStrokedButtonSelectorDrawable(Context context, int selectedDrawableRes, int nonSelectedDrawableRes, int color) {
        return selector(tinted(context, selectedDrawableRes, color), tinted(context, nonSelectedDrawableRes, color));
    }

    /** Checked: the colour resource; otherwise color. */
    public static ColorStateList buildTextColorSelector(Context context, int checkedColorRes, int color) {
        // The first matching state set wins, so CHECKED must come before the empty catch-all.
        return new ColorStateList(new int[][]{CHECKED, new int[0]}, new int[]{context.getColor(checkedColorRes), color});
    }

    /** A solid rectangle in color whose chosen corners (top left, top right, bottom left, bottom right) are rounded. */
    public static Drawable buildRoundedDrawable(Context context, float radius, int color,
                                                boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float tl = topLeft ? radius : 0, tr = topRight ? radius : 0, bl = bottomLeft ? radius : 0, br = bottomRight ? radius : 0;
        // Radii go as x/y pairs clockwise from top left, so bottom right comes before bottom left.
        // For radius 8 with only topLeft, this gives {8,8,0,0,0,0,0,0}.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return drawable;
    }
}
