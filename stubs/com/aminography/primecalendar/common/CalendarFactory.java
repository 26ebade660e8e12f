// Stand-in for aminography CalendarFactory. Every type gives a civil (Gregorian) calendar
// here; the Persian calendar is not rebuilt.
package com.aminography.primecalendar.common;

import com.aminography.primecalendar.PrimeCalendar;
import com.aminography.primecalendar.civil.CivilCalendar;

public final class CalendarFactory {
    private CalendarFactory() { }

    public static PrimeCalendar newInstance(CalendarType type) { return new CivilCalendar(); }
}
