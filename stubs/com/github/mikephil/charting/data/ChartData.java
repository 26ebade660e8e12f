// Stand-in for MPAndroidChart 3.1 ChartData: the data sets of one chart and their joint bounds.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/**
 * getDataSetByIndex throws for an index out of range, where the library returns null. Only joint x
 * and y bounds are kept, with no bounds per y axis.
 */
public class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;
    private float xMin, xMax, yMin, yMax;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (T set : dataSets) {
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
    }

    public int getDataSetCount() { return dataSets.size(); }
    public T getDataSetByIndex(int index) { return dataSets.get(index); }
    public List<T> getDataSets() { return dataSets; }
    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }

    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) set.setValueTextColor(color);
    }

    public void setValueTypeface(Typeface typeface) {
        for (T set : dataSets) set.setValueTypeface(typeface);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) set.setDrawValues(enabled);
    }
}
