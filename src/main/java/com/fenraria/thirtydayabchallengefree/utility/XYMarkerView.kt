/*
 * Chart marker inflated from xy_marker_view. When the chart highlights an entry, refreshContent
 * writes the entry's x, passed through the given axis formatter, and its y, formatted with one
 * decimal, into tvContent. It then hands off to MarkerView.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import java.text.DecimalFormat

/** Chart marker that shows the touched entry's x label (through the axis formatter) and its y value. */
class XYMarkerView(context: Context, private val xAxisValueFormatter: ValueFormatter) :
    MarkerView(context, R.layout.xy_marker_view) {

    private val tvContent: TextView = findViewById(R.id.tvContent)
    /**
     * "###.0" always prints exactly one decimal digit and drops a leading zero: 12.34 becomes
     * "12.3" and 0.46 becomes ".5".
     */
    private val format = DecimalFormat("###.0")

    override fun refreshContent(e: Entry, highlight: Highlight) {
        tvContent.text = String.format(
            "x: %s, y: %s", xAxisValueFormatter.getFormattedValue(e.x), format.format(e.y.toDouble())
        )
        // MarkerView's refreshContent measures and lays out the marker, so it has to run after the
        // text changes for the marker to fit the new text.
        super.refreshContent(e, highlight)
    }
}
