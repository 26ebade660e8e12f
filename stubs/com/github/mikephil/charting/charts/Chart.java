// Stand-in for MPAndroidChart 3.1 Chart: a View that keeps its data, components, selection
// listener and marker. Drawing and tapping are done by BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stub of the library's Chart view. Its highlightValue turns a repeat of the current x and
 * data-set index into a cleared selection and calls the marker's refreshContent at once. The
 * library's highlightValue applies the given highlight as is and refreshes the marker only while
 * drawing it.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T data;
    protected String noDataText = "No chart data available.";
    protected int noDataTextColor = Color.rgb(247, 189, 51);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    private OnChartValueSelectedListener selectionListener;
    protected IMarker marker;
    protected boolean drawMarkers = true;
    protected Highlight highlighted;

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
        invalidate();
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** Recomputes the axis ranges after the data changed. */
    public void notifyDataSetChanged() {
        if (data != null) calcMinMax();
    }

    protected void calcMinMax() { xAxis.calculate(data.getXMin(), data.getXMax()); }

    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }
    public void setMarker(IMarker marker) { this.marker = marker; }
    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }
    public float getXChartMin() { return xAxis.getAxisMinimum(); }
    public float getXChartMax() { return xAxis.getAxisMaximum(); }

    /** Selects a value (or clears the selection with null) and tells the listener. */
    protected void highlightValue(Highlight h, Entry e) {
        if (h != null && highlighted != null && highlighted.getX() == h.getX()
                && highlighted.getDataSetIndex() == h.getDataSetIndex()) {
            h = null;
        }
        highlighted = h;
        if (h != null && marker != null) marker.refreshContent(e, h);
        if (selectionListener != null) {
            if (h == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, h);
        }
        invalidate();
    }
}
