// Stand-in for MPAndroidChart 3.1 DataSet: a labelled list of entries with its styling.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/**
 * setValueTextSize stores the size as given, where the library converts it from dp to pixels
 * before storing it.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;
    private Typeface valueTypeface;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float formLineWidth = Float.NaN;
    private float formSize = Float.NaN;
    private float xMin, xMax, yMin, yMax;

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<T>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    public List<T> getValues() { return values; }

    public void setValues(List<T> values) {
        this.values = values != null ? values : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() { calcMinMax(); }

    private void calcMinMax() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (T e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    @Override public int getEntryCount() { return values.size(); }
    @Override public T getEntryForIndex(int index) { return values.get(index); }
    @Override public float getXMin() { return xMin; }
    @Override public float getXMax() { return xMax; }
    @Override public float getYMin() { return yMin; }
    @Override public float getYMax() { return yMax; }
    @Override public String getLabel() { return label; }

    public int getColor() { return colors.get(0); }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    @Override public int getColor(int index) { return colors.get(index % colors.size()); }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors; }

    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    public boolean isDrawIconsEnabled() { return drawIcons; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    @Override public void setDrawValues(boolean enabled) { drawValues = enabled; }
    @Override public float getValueTextSize() { return valueTextSize; }
    @Override public void setValueTextSize(float size) { valueTextSize = size; }
    @Override public int getValueTextColor() { return valueTextColor; }
    @Override public void setValueTextColor(int color) { valueTextColor = color; }
    @Override public Typeface getValueTypeface() { return valueTypeface; }
    @Override public void setValueTypeface(Typeface typeface) { valueTypeface = typeface; }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    public void setFormLineWidth(float width) { formLineWidth = width; }
    public float getFormLineWidth() { return formLineWidth; }
    public void setFormSize(float size) { formSize = size; }
    public float getFormSize() { return formSize; }
}
