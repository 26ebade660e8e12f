// Stand-in for MPAndroidChart 3.1 IBarDataSet: the data set type of a BarData.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
