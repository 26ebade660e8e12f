// Stand-in for aminography CalendarType.
package com.aminography.primecalendar.common;

public enum CalendarType { CIVIL, PERSIAN }
