// Stand-in for MPAndroidChart 3.1 LineDataSet: the points of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /**
     * STEPPED and HORIZONTAL_BEZIER from the library are missing.
     */
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 2.5f;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Stored as given; the library clamps it to 0 to 10 and converts dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public boolean isDrawFilledEnabled() { return drawFilled; }

    /** Lines are always drawn solid here, so there is no dash to turn off. */
    public void disableDashedLine() { }

    public IFillFormatter getFillFormatter() { return fillFormatter; }
    /**
     * Null is kept; the library substitutes a DefaultFillFormatter.
     */
    public void setFillFormatter(IFillFormatter formatter) { fillFormatter = formatter; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) {
        fillColor = color;
        fillDrawable = null;
    }
}
