// Stand-in for MPAndroidChart ComponentBase: on/off, text size (dp), colour and typeface.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * setTextSize and setYOffset store the value as given. The library clamps text size to 6 to 24 and
 * stores both converted from dp to pixels.
 */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private Typeface typeface;
    private float yOffset = 5f;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float size) { textSize = size; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    public Typeface getTypeface() { return typeface; }
    public void setTypeface(Typeface tf) { typeface = tf; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float offset) { yOffset = offset; }
}
