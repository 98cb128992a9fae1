/*
 * Sets end ellipsizing once and, on every size change, fits the maximum number of lines to the
 * height left after padding, so the text ellipsizes at the last full line.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows as many whole lines as its height holds and ends the last one with "…".
 */
public class AutoEllipsizedTextView extends AppCompatTextView {

    public AutoEllipsizedTextView(Context context) {
        this(context, null);
    }

    public AutoEllipsizedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoEllipsizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With h = 100, padding 10 and 10, and a line height of 20, this gives 4 lines; a view
        // shorter than one line still shows 1.
        setMaxLines(Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / getLineHeight()));
    }
}
