// Stand-in for MPAndroidChart 3.1 IDataSet: what charts and ChartData read from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;
import com.github.mikephil.charting.data.Entry;

/**
 * Declares only part of the library interface.
 */
public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    String getLabel();
    int getColor(int index);
    boolean isDrawValuesEnabled();
    void setDrawValues(boolean enabled);
    float getValueTextSize();
    void setValueTextSize(float size);
    int getValueTextColor();
    void setValueTextColor(int color);
    Typeface getValueTypeface();
    void setValueTypeface(Typeface typeface);
}
