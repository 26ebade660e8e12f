// Stand-in for aminography PrimeCalendar: a calendar date kept in a java.util.Calendar.
package com.aminography.primecalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class PrimeCalendar {
    protected final Calendar calendar = Calendar.getInstance();

    public int getDayOfMonth() { return calendar.get(Calendar.DAY_OF_MONTH); }
    public void setDayOfMonth(int day) { calendar.set(Calendar.DAY_OF_MONTH, day); }
    public long getTimeInMillis() { return calendar.getTimeInMillis(); }
    public void setTimeInMillis(long millis) { calendar.setTimeInMillis(millis); }

    /** The date as "EEEE, dd MMMM yyyy", e.g. "Tuesday, 05 March 2024". */
    public String getLongDateString() {
        return new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.US).format(calendar.getTime());
    }
}
