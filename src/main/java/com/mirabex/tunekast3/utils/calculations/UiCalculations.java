package com.mirabex.tunekast3.utils.calculations;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Sizes relative to the screen: a dimension is designed for a 360 dp wide screen and scaled to
 * this one's width.
 */
@Singleton
public class UiCalculations {

    private static final float DESIGN_WIDTH_DP = 360f;

    private final Context context;

    @Inject
    public UiCalculations(Context context) {
        this.context = context.getApplicationContext();
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The dimension in pixels, scaled to the screen. */
    public float dimen(int dimenRes) {
        // A 1080 px screen at density 3 gives 1080 / (360 × 3) = 1.0. A 1440 px screen at density
        // 3 gives 1.333, so 48 dp (144 px) becomes 192 px.
        float scale = getScreenWidth() / (DESIGN_WIDTH_DP * metrics().density);
        return context.getResources().getDimension(dimenRes) * scale;
    }

    public int dimenInPixels(int dimenRes) {
        return Math.round(dimen(dimenRes));
    }

    /**
     * Sizes view by the dimensions named after the id key: "KEY_width" and "KEY_height" (either
     * may be missing), scaled to the screen.
     */
    public void setup(int idKey, View view) {
        // Id R.id.cover gives "cover", so cover_width and cover_height are looked up.
        String key = context.getResources().getResourceEntryName(idKey);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // a list row inflated without its parent has none yet
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = dimenByName(key + "_width");
        int height = dimenByName(key + "_height");
        // 0 means the dimension is missing or rounds to zero; that side then keeps its current
        // value.
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    private int dimenByName(String name) {
        int res = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        // getIdentifier returns 0 when no such dimension exists.
        return res == 0 ? 0 : dimenInPixels(res);
    }

    /** Sets the view's width or height to the scaled dimension. */
    public void calculateAndSetup(int dimenRes, CalculationTypes type, View view) {
        // Needs layout params already present, unlike setup.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (type == CalculationTypes.Height) {
            params.height = dimenInPixels(dimenRes);
        } else {
            params.width = dimenInPixels(dimenRes);
        }
        view.setLayoutParams(params);
    }
}
