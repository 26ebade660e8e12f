// Stand-in for MPAndroidChart 3.1 BarChart: draws each entry as a bar from the zero line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Bars are painted directly rather than through the library's renderer, and the drawValueAboveBar
 * flag is stored but never consulted.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }
    public boolean isDrawValueAboveBarEnabled() { return drawValueAboveBar; }

    /** Leaves half a bar of room on each side of the outer bars. */
    @Override
    protected void calcMinMax() {
        // The half-bar margin is always added here, while the library adds it only after
        // setFitBars(true).
        super.calcMinMax();
        float half = data.getBarWidth() / 2f;
        xAxis.calculate(data.getXMin() - half, data.getXMax() + half);
    }

    @Override
    protected void drawDataSet(Canvas canvas, IDataSet<? extends Entry> set) {
        float half = data.getBarWidth() / 2f;
        float base = toPxY(Math.max(0f, getAxisLeft().getAxisMinimum()));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float left = toPxX(e.getX() - half), right = toPxX(e.getX() + half);
            if (drawBarShadow) {
                paint.setColor(0x22000000);
                canvas.drawRect(left, content.top, right, content.bottom, paint);
            }
            paint.setColor(set.getColor(i));
            float top = toPxY(e.getY());
            canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
        }
    }
}
