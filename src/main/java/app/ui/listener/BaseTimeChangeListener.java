/*
 * Keeps a SetBaseDateView's base time in step with its TimePicker. Hour and minute are written
 * into the calendar, refresh runs, and the time label is re-rendered.
 */
package app.ui.listener;

import android.widget.TimePicker;

import common.CalendarDate;

import com.bellatia.calc.currency.ui.view.SetBaseDateView;

import java.util.Calendar;

@SuppressWarnings("ALL")
public final class BaseTimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final SetBaseDateView view;

    public BaseTimeChangeListener(SetBaseDateView view) {
        this.view = view;
    }

    @Override
    public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; seconds and the date part keep their earlier values.
        this.view.baseDate.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.view.baseDate.calendar.set(Calendar.MINUTE, minute);
        this.view.baseDate.refresh();
        this.view.timeTextView.setText(CalendarDate.formatTime(this.view.baseDate));
    }
}
