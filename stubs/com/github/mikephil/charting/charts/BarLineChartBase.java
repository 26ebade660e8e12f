// Stand-in for MPAndroidChart 3.1 BarLineChartBase: a chart with x and y axes. It draws a
// plain grid, axis labels and the data sets (no zooming), and a tap selects the nearest entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Only the left and x axes are drawn. The right axis is calculated and given room, but it is never
 * painted, unlike in the library.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>>
        extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * This defaults to true here, while in the library the grid background stays off until it is
     * enabled.
     */
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean pinchZoom;
    private int maxVisibleCount = 100;
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private float downX;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setGridBackgroundColor(int color) { gridBackgroundColor = color; }
    /**
     * The value is stored only, because this stub never zooms or drags.
     */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public boolean isPinchZoomEnabled() { return pinchZoom; }
    public void setMaxVisibleValueCount(int count) { maxVisibleCount = count; }

    /** The stand-in does not zoom, so the whole x range is always visible. */
    public float getLowestVisibleX() { return getXChartMin(); }
    public float getHighestVisibleX() { return getXChartMax(); }
    public float getYChartMin() { return Math.min(axisLeft.getAxisMinimum(), axisRight.getAxisMinimum()); }
    public float getYChartMax() { return Math.max(axisLeft.getAxisMaximum(), axisRight.getAxisMaximum()); }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    protected float toPxX(float x) {
        return content.left + (x - getXChartMin()) / span(getXChartMin(), getXChartMax()) * content.width();
    }

    /**
     * Only the left axis range is used, so data sets that the library would map to the right axis
     * are placed by the left one.
     */
    protected float toPxY(float y) {
        float min = axisLeft.getAxisMinimum();
        return content.bottom - (y - min) / span(min, axisLeft.getAxisMaximum()) * content.height();
    }

    private static float span(float min, float max) { return max - min == 0f ? 1f : max - min; }

    private void calcContent() {
        // Fixed margins stand in for the library's offsets, which it computes from label sizes,
        // the legend and the description.
        content.set(getPaddingLeft() + (axisLeft.isEnabled() ? 40 : 8) * density,
                getPaddingTop() + 12 * density,
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? 40 : 8) * density,
                getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? 22 : 8) * density);
    }

    private void prepareText(AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTypeface(axis.getTypeface());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        calcContent();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(density);
        if (axisLeft.isEnabled()) {
            prepareText(axisLeft);
            paint.setTextAlign(Paint.Align.RIGHT);
            for (float v : axisLeft.getLabelValues()) {
                float y = toPxY(v);
                if (axisLeft.isDrawLabelsEnabled()) {
                    canvas.drawText(axisLeft.getFormattedLabel(v), content.left - 4 * density, y, paint);
                }
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(axisLeft.getGridColor());
                    canvas.drawLine(content.left, y, content.right, y, paint);
                    paint.setColor(axisLeft.getTextColor());
                }
            }
            if (axisLeft.isDrawAxisLineEnabled()) {
                paint.setColor(axisLeft.getAxisLineColor());
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
        }
        if (xAxis.isEnabled()) {
            prepareText(xAxis);
            paint.setTextAlign(Paint.Align.CENTER);
            for (float v : xAxis.getLabelValues()) {
                float x = toPxX(v);
                if (xAxis.isDrawLabelsEnabled()) {
                    canvas.drawText(xAxis.getFormattedLabel(v), x, content.bottom + 16 * density, paint);
                }
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(xAxis.getGridColor());
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                    paint.setColor(xAxis.getTextColor());
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(xAxis.getAxisLineColor());
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
        }
        int entries = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) entries += data.getDataSetByIndex(i).getEntryCount();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            drawDataSet(canvas, set);
            if (set.isDrawValuesEnabled() && entries < maxVisibleCount) drawValues(canvas, set);
        }
        if (highlighted != null && marker != null && drawMarkers) {
            marker.draw(canvas, toPxX(highlighted.getX()), toPxY(highlighted.getY()));
        }
    }

    /** Draws the entries of one data set inside the content rectangle. */
    protected abstract void drawDataSet(Canvas canvas, IDataSet<? extends Entry> set);

    private void drawValues(Canvas canvas, IDataSet<? extends Entry> set) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTypeface(set.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float v = e.getY();
            // The number is printed directly, with no value formatter, so whole values lose their
            // decimals.
            String text = v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
            canvas.drawText(text, toPxX(e.getX()), toPxY(v) - 4 * density, paint);
        }
    }

    /** A tap (not a drag) selects the entry nearest to it; without data touches pass through. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) downX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            performClick();
            selectAt(event.getX());
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private void selectAt(float px) {
        calcContent();
        float x = getXChartMin() + (px - content.left) / Math.max(1f, content.width())
                * span(getXChartMin(), getXChartMax());
        Entry best = null;
        int bestSet = -1;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                    best = e;
                    bestSet = i;
                }
            }
        }
        highlightValue(best == null ? null : new Highlight(best.getX(), best.getY(), bestSet), best);
    }
}
