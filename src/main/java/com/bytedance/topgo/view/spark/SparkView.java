/*
 * Draws the adapter's values as one polyline: x spreads points evenly over the padded width, and y
 * puts the smallest value at the bottom and the largest at the top. A DataSetObserver, moved
 * between adapters in setAdapter, starts the optional animator and redraws on each change.
 */
package com.bytedance.topgo.view.spark;

import android.animation.Animator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sparkline: the adapter's points joined by one line across the view, scaled to its height.
 */
public class SparkView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private SparkAdapter adapter;
    private Animator sparkAnimator;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (sparkAnimator != null) {
                sparkAnimator.start();
            }
            invalidate();
        }
    };

    public SparkView(Context context) {
        this(context, null);
    }

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // 2 dp in pixels, e.g. 6 px at density 3.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.BLACK);
    }

    public void setAdapter(SparkAdapter adapter) {
        // Unregistering the old adapter stops its changes from redrawing this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        invalidate();
    }

    /** Runs on each data change; null draws without animation. */
    public void setSparkAnimator(Animator animator) {
        this.sparkAnimator = animator;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two points draw nothing; a single point would also make count - 1 zero in the
        // x division below.
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int count = adapter.getCount();
        float min = Float.MAX_VALUE;
        // -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float.
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            float y = adapter.getY(i);
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        float range = max - min;
        // One stroke width of margin at the top and at the bottom keeps the thick line at the
        // extremes inside the view.
        float pad = linePaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * pad;
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = getPaddingLeft() + width * i / (count - 1);
            // Equal values give range 0, and fraction 0 then draws a flat line at the bottom
            // instead of dividing by zero; values 2, 4, 6 give fractions 0, 0.5 and 1.
            float fraction = range == 0f ? 0f : (adapter.getY(i) - min) / range;
            float y = getPaddingTop() + pad + height * (1f - fraction);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
