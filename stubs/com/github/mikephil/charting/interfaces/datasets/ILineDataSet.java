// Stand-in for MPAndroidChart 3.1 ILineDataSet: the data set type of a LineData.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
