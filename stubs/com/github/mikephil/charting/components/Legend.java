// Stand-in for MPAndroidChart Legend: keeps the legend's layout settings.
package com.github.mikephil.charting.components;

/**
 * Each enum here holds a single constant. The library's enums also offer others, such as TOP,
 * RIGHT, VERTICAL and CIRCLE. No legend entries are built from the chart data.
 */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { LEFT }
    public enum LegendOrientation { HORIZONTAL }
    public enum LegendForm { SQUARE }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendForm form = LegendForm.SQUARE;
    private boolean drawInside;
    private float formSize = 8f;
    private float xEntrySpace = 6f;

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontalAlignment = a; }
    public LegendOrientation getOrientation() { return orientation; }
    public void setOrientation(LegendOrientation o) { orientation = o; }
    public LegendForm getForm() { return form; }
    public void setForm(LegendForm f) { form = f; }
    public boolean isDrawInsideEnabled() { return drawInside; }
    public void setDrawInside(boolean inside) { drawInside = inside; }
    public float getFormSize() { return formSize; }
    public void setFormSize(float size) { formSize = size; }
    public float getXEntrySpace() { return xEntrySpace; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
}
