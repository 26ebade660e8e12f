// Stand-in for MPAndroidChart 3.1 LineDataProvider: the chart handed to an IFillFormatter.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
