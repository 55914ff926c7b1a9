/*
 * Keeps a SetBaseDateView's base date in step with its DatePicker. Each change is written into the
 * date's calendar, refresh runs, and the date label is re-rendered.
 */
package app.ui.listener;

import android.widget.DatePicker;

import common.CalendarDate;

import com.bellatia.calc.currency.ui.view.SetBaseDateView;

@SuppressWarnings("ALL")
public final class BaseDateChangeListener implements DatePicker.OnDateChangedListener {
    public final SetBaseDateView view;
    
    public BaseDateChangeListener(SetBaseDateView view) {
        this.view = view;
    }
    
    @Override
    public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, the same as Calendar months, so it is passed through
        // unchanged.
        this.view.baseDate.calendar.set(year, monthOfYear, dayOfMonth);
        this.view.baseDate.refresh();
        this.view.dateTextView.setText(CalendarDate.formatDate(this.view.baseDate));
    }
}
