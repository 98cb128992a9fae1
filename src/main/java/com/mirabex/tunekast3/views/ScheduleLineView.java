/*
 * Holds a copied list of shows and draws them as equal-height rows. onMeasure sets the height from
 * the number of rows, which is why setSchedule asks for a new layout as well as a redraw. onDraw
 * draws a vertical line at 35% of the width, running from the centre of the first row to the
 * centre of the last. Each row gets a dot on the line, its times text at the left padding and its
 * show name to the right of the line.
 */
package com.mirabex.tunekast3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's programmes as a time line: a dot on a vertical line for each show, its times on the
 * left and its name on the right.
 */
public class ScheduleLineView extends View {

    /** One show of the line. */
    public static class ScheduleItem {
        /**
         * An empty start time marks a show without times.
         */
        private final String startTime;
        private final String endTime;
        private final String showName;

        public ScheduleItem(String startTime, String endTime, String showName) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.showName = showName;
        }

        public String getShowName() {
            return showName;
        }

        /** "06:00 - 10:00"; empty when the show has no times. */
        public String getTimes() {
            // The end time is used only when there is a start time: "06:00" and "10:00" give
            // "06:00 - 10:00".
            return startTime.isEmpty() ? "" : startTime + " - " + endTime;
        }
    }

    private final List<ScheduleItem> schedule = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A fixed row height of 56 dp, converted once when the view is created.
     */
    private final float rowHeight = dp(56);

    public ScheduleLineView(Context context) {
        this(context, null);
    }

    public ScheduleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(dp(15));
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(2));
        dotPaint.setColor(Color.GRAY);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setSchedule(List<ScheduleItem> items) {
        schedule.clear();
        // The items are copied, so later changes to the caller's list are not seen. The height
        // depends on how many there are, so a new layout is requested.
        schedule.addAll(items);
        requestLayout();
        invalidate();
    }

    /**
     * This is the internal list itself. Changing it triggers neither a layout nor a redraw.
     */
    public List<ScheduleItem> getSchedule() {
        return schedule;
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores heightMeasureSpec: 3 shows give 3 × 56 dp plus the top and bottom
        // padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (rowHeight * schedule.size() + getPaddingTop() + getPaddingBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineX = getWidth() * 0.35f;
        if (!schedule.isEmpty()) {
            // Nothing is drawn for an empty schedule. Otherwise the line runs from the first row's
            // centre to the last row's, so it starts and ends at a dot.
            canvas.drawLine(lineX, getPaddingTop() + rowHeight / 2, lineX,
                    getPaddingTop() + rowHeight * (schedule.size() - 0.5f), linePaint);
        }
        for (int i = 0; i < schedule.size(); i++) {
            float centerY = getPaddingTop() + rowHeight * (i + 0.5f);
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // text on the dot vertically.
            float textY = centerY - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawCircle(lineX, centerY, dp(6), dotPaint);
            canvas.drawText(schedule.get(i).getTimes(), getPaddingLeft() + dp(8), textY, textPaint);
            canvas.drawText(schedule.get(i).getShowName(), lineX + dp(16), textY, textPaint);
        }
    }
}
