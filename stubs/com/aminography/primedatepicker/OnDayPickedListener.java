// Stand-in for aminography OnDayPickedListener: told which day or days were picked.
package com.aminography.primedatepicker;

import com.aminography.primecalendar.PrimeCalendar;
import java.util.List;

public interface OnDayPickedListener {
    void onSingleDayPicked(PrimeCalendar singleDay);

    void onMultipleDaysPicked(List<PrimeCalendar> multipleDays);

    void onRangeDaysPicked(PrimeCalendar startDay, PrimeCalendar endDay);
}
