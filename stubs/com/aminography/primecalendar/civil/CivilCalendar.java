// Stand-in for aminography CivilCalendar: the Gregorian calendar, starting at now.
package com.aminography.primecalendar.civil;

import com.aminography.primecalendar.PrimeCalendar;

public class CivilCalendar extends PrimeCalendar {
}
