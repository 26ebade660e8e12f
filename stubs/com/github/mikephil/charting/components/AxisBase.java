// Stand-in for MPAndroidChart 3.1 AxisBase: range (custom or from the data), labels and lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * getValueFormatter gives null when no formatter was set, unlike the library, which creates a
 * default formatter. calculate adds no spaceMin or spaceMax padding to the range.
 */
public abstract class AxisBase extends ComponentBase {
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean customMin, customMax;
    protected float axisMinimum, axisMaximum;
    private int labelCount = 6;
    private boolean forceLabels;
    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true, drawLabels = true, drawAxisLine = true;
    private int axisLineColor = Color.GRAY, gridColor = Color.GRAY;

    public float getGranularity() { return granularity; }

    public void setGranularity(float g) {
        granularity = g;
        granularityEnabled = true;
    }

    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMinValue(float min) { setAxisMinimum(min); }
    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = Math.max(2, Math.min(25, count)); }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    public boolean isForceLabelsEnabled() { return forceLabels; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter f) { valueFormatter = f; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }

    /** Sets the range from the data's bounds where no custom minimum or maximum was given. */
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        float min = customMin ? axisMinimum : dataMin;
        float max = customMax ? axisMaximum : dataMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /** The label of a value, through the formatter when one is set. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    /** Label positions: about labelCount steps of a round size, never below the granularity. */
    public float[] getLabelValues() {
        float range = axisMaximum - axisMinimum;
        if (forceLabels) {
            float[] out = new float[labelCount];
            for (int i = 0; i < labelCount; i++) out[i] = axisMinimum + range * i / (labelCount - 1);
            return out;
        }
        double step = range / labelCount;
        if (granularityEnabled && step < granularity) step = granularity;
        double mag = Math.pow(10, Math.floor(Math.log10(step)));
        double r = step / mag;
        step = (r > 5 ? 10 : r > 2 ? 5 : r > 1 ? 2 : 1) * mag;
        double first = Math.ceil(axisMinimum / step) * step;
        int n = first > axisMaximum ? 0 : (int) Math.floor((axisMaximum - first) / step) + 1;
        float[] out = new float[Math.min(n, 50)];
        for (int i = 0; i < out.length; i++) out[i] = (float) (first + i * step);
        return out;
    }
}
