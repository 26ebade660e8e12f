// Stand-in for aminography PrimeDatePickerBottomSheet: a dialog with the platform DatePicker,
// limited to the min and max dates; OK reports the day through onSingleDayPicked.
package com.aminography.primedatepicker.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import androidx.fragment.app.DialogFragment;
import com.aminography.primecalendar.PrimeCalendar;
import com.aminography.primecalendar.common.CalendarFactory;
import com.aminography.primecalendar.common.CalendarType;
import com.aminography.primedatepicker.PickType;
import java.util.Calendar;

/**
 * Unlike the library's sheet, which draws its own month pages in a bottom sheet, this stub shows
 * the platform DatePicker inside a plain AlertDialog.
 */
public class PrimeDatePickerBottomSheet extends DialogFragment {
    public interface OnDayPickedListener extends com.aminography.primedatepicker.OnDayPickedListener {
    }

    private PrimeCalendar current;
    private PrimeCalendar minDate;
    private PrimeCalendar maxDate;
    private OnDayPickedListener listener;

    public PrimeDatePickerBottomSheet() { }

    /** The context is not used (callers may pass null). */
    public PrimeDatePickerBottomSheet(Context context) { }

    /**
     * The pickType and the two range arguments are ignored, so only a single day can be picked,
     * whereas the library also supports picking ranges.
     */
    public static PrimeDatePickerBottomSheet newInstance(PrimeCalendar currentDateCalendar,
            PrimeCalendar minDateCalendar, PrimeCalendar maxDateCalendar, PickType pickType,
            PrimeCalendar pickedSingleDayCalendar, PrimeCalendar pickedRangeStartCalendar,
            PrimeCalendar pickedRangeEndCalendar) {
        PrimeDatePickerBottomSheet sheet = new PrimeDatePickerBottomSheet();
        sheet.current = pickedSingleDayCalendar != null ? pickedSingleDayCalendar : currentDateCalendar;
        sheet.minDate = minDateCalendar;
        sheet.maxDate = maxDateCalendar;
        return sheet;
    }

    public void setOnDateSetListener(OnDayPickedListener l) { listener = l; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(requireContext());
        Calendar start = Calendar.getInstance();
        if (current != null) start.setTimeInMillis(current.getTimeInMillis());
        picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), null);
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        return new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    PrimeCalendar day = CalendarFactory.newInstance(CalendarType.CIVIL);
                    day.setTimeInMillis(picked.getTimeInMillis());
                    if (listener != null) listener.onSingleDayPicked(day);
                })
                .create();
    }
}
