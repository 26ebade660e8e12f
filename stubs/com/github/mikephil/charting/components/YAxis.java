// Stand-in for MPAndroidChart YAxis: a y axis with headroom above and below the data.
package com.github.mikephil.charting.components;

/**
 * Headroom below the data is fixed at 10% with no setter. The enums lack the library's
 * INSIDE_CHART and RIGHT.
 */
public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public enum AxisDependency { LEFT }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public YAxisLabelPosition getPosition() { return position; }
    public void setPosition(YAxisLabelPosition pos) { position = pos; }
    public float getSpaceTop() { return spaceTop; }
    public void setSpaceTop(float percent) { spaceTop = percent; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        if (dataMin <= dataMax) {
            float range = Math.abs(dataMax - dataMin);
            dataMin -= range / 100f * 10f;
            dataMax += range / 100f * spaceTop;
        }
        super.calculate(dataMin, dataMax);
    }
}
