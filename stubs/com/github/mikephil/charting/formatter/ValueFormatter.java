// Stand-in for MPAndroidChart 3.1 ValueFormatter: axis labels go through getAxisLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter implements IAxisValueFormatter {
    /**
     * Goes through getAxisLabel; the library returns getFormattedValue(value) here.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) { return getAxisLabel(value, axis); }

    public String getFormattedValue(float value) { return String.valueOf(value); }

    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }
}
