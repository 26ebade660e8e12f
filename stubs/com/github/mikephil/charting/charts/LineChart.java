// Stand-in for MPAndroidChart 3.1 LineChart: joins each data set's entries with straight
// segments (also in CUBIC_BEZIER mode), with optional fill and circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Every data set is drawn as straight segments, whatever its mode. Circles use a fixed 4 dp radius
 * in the line colour, not the data set's circle radius and circle colours. The fill alpha is fixed
 * at 0x55, where the library reads the data set's fill alpha.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void drawDataSet(Canvas canvas, IDataSet<? extends Entry> set) {
        if (set.getEntryCount() == 0) return;
        LineDataSet line = (LineDataSet) set;
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(toPxX(e.getX()), toPxY(e.getY()));
            else path.lineTo(toPxX(e.getX()), toPxY(e.getY()));
        }
        if (line.isDrawFilledEnabled()) {
            float fillY = line.getFillFormatter() != null
                    ? line.getFillFormatter().getFillLinePosition(line, this)
                    : Math.max(0f, getAxisLeft().getAxisMinimum());
            Path fill = new Path(path);
            fill.lineTo(toPxX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), toPxY(fillY));
            fill.lineTo(toPxX(set.getEntryForIndex(0).getX()), toPxY(fillY));
            fill.close();
            if (line.getFillDrawable() != null) {
                int saved = canvas.save();
                canvas.clipPath(fill);
                line.getFillDrawable().setBounds((int) content.left, (int) content.top,
                        (int) content.right, (int) content.bottom);
                line.getFillDrawable().draw(canvas);
                canvas.restoreToCount(saved);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((line.getFillColor() & 0x00FFFFFF) | 0x55000000);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getLineWidth() * density);
        paint.setColor(line.getColor());
        canvas.drawPath(path, paint);
        if (line.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(toPxX(e.getX()), toPxY(e.getY()), 4 * density, paint);
            }
        }
        paint.setStrokeWidth(density);
    }
}
