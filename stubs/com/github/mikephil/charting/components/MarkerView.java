// Stand-in for MPAndroidChart MarkerView: a marker made from an inflated layout.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * getOffset always returns (0, 0), and draw does not shift the marker to keep it inside the chart.
 * The library's draw uses getOffsetForDrawingAtPoint for that.
 */
public class MarkerView extends RelativeLayout implements IMarker {
    private Chart<?> chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        fit();
    }

    private void fit() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setChartView(Chart<?> chart) { this.chart = chart; }
    public Chart<?> getChartView() { return chart; }

    @Override public MPPointF getOffset() { return new MPPointF(0f, 0f); }

    @Override public void refreshContent(Entry e, Highlight highlight) { fit(); }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        int saved = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
