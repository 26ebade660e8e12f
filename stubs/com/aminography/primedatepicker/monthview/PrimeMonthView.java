// Stand-in for aminography PrimeMonthView: the current month as a grid of day numbers; tapping
// a day up to maxDateCalendar reports it through onSingleDayPicked.
package com.aminography.primedatepicker.monthview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import com.aminography.primecalendar.PrimeCalendar;
import com.aminography.primecalendar.common.CalendarFactory;
import com.aminography.primecalendar.common.CalendarType;
import com.aminography.primedatepicker.OnDayPickedListener;
import java.util.Calendar;

/**
 * Unlike the library's month view, this stub always draws the current month, with no way to show
 * another. It also honors only the maximum date and ignores any minimum.
 */
public class PrimeMonthView extends View {
    private PrimeCalendar maxDateCalendar;
    private OnDayPickedListener onDayPickedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PrimeMonthView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public PrimeCalendar getMaxDateCalendar() { return maxDateCalendar; }

    public void setMaxDateCalendar(PrimeCalendar max) {
        maxDateCalendar = max;
        invalidate();
    }

    public OnDayPickedListener getOnDayPickedListener() { return onDayPickedListener; }
    public void setOnDayPickedListener(OnDayPickedListener l) { onDayPickedListener = l; }

    /** The first day of the current month. */
    private static Calendar monthStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    private boolean allowed(Calendar day) {
        return maxDateCalendar == null || day.getTimeInMillis() <= maxDateCalendar.getTimeInMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar c = monthStart();
        int lead = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        float w = getWidth() / 7f, h = getHeight() / 6f;
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            int cell = lead + d - 1;
            paint.setColor(allowed(c) ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(String.valueOf(d), (cell % 7 + 0.5f) * w, (cell / 7 + 0.6f) * h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        performClick();
        Calendar c = monthStart();
        int cell = (int) (event.getY() / (getHeight() / 6f)) * 7 + (int) (event.getX() / (getWidth() / 7f));
        int d = cell - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        if (d < 1 || d > c.getActualMaximum(Calendar.DAY_OF_MONTH)) return true;
        c.set(Calendar.DAY_OF_MONTH, d);
        if (allowed(c) && onDayPickedListener != null) {
            PrimeCalendar day = CalendarFactory.newInstance(CalendarType.CIVIL);
            day.setTimeInMillis(c.getTimeInMillis());
            onDayPickedListener.onSingleDayPicked(day);
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }
}
