package com.bellatia.calc.currency.ui.view;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bellatia.calc.currency.R;

import java.util.Calendar;

import app.ui.listener.BaseDateChangeListener;
import app.ui.listener.BaseDateFocusListener;
import app.ui.listener.BaseTimeChangeListener;
import common.CalendarDate;
import settings.AppFormatUtil;

/**
 * The time calculator's base-date dialog view: the date and time as text above a date picker and a
 * time picker, one shown at a time; a tap on the date or time text shows its picker. The pickers
 * write into baseDate through BaseDateChangeListener and BaseTimeChangeListener. The view carries
 * the id set_base_date_view, so a dialog's button listener can find it.
 */
public class SetBaseDateView extends LinearLayout implements View.OnClickListener {

    public CalendarDate baseDate;
    public TextView dateTextView;
    public TextView timeTextView;
    public DatePicker datePicker;
    public TimePicker timePicker;

    public SetBaseDateView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setId(R.id.set_base_date_view);
        inflate(activity, R.layout.layout_set_base_date, this);
        baseDate = new CalendarDate(AppFormatUtil.getBaseDate(activity));

        dateTextView = findViewById(R.id.base_date_textview);
        timeTextView = findViewById(R.id.base_time_textview);
        datePicker = findViewById(R.id.base_date_picker);
        timePicker = findViewById(R.id.base_time_picker);

        Calendar calendar = baseDate.calendar;
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new BaseDateChangeListener(this));
        timePicker.setIs24HourView(DateFormat.is24HourFormat(activity));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new BaseTimeChangeListener(this));

        dateTextView.setText(CalendarDate.formatDate(baseDate));
        timeTextView.setText(CalendarDate.formatTime(baseDate));
        dateTextView.setOnClickListener(this);
        timeTextView.setOnClickListener(this);
        dateTextView.setOnFocusChangeListener(new BaseDateFocusListener(this, 0));
        timeTextView.setOnFocusChangeListener(new BaseDateFocusListener(this, 1));
        dateTextView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        boolean date = v == dateTextView;
        datePicker.setVisibility(date ? VISIBLE : GONE);
        timePicker.setVisibility(date ? GONE : VISIBLE);
        dateTextView.setSelected(date);
        timeTextView.setSelected(!date);
    }
}
