package common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date held in a Calendar. Its text form, "yyyy-MM-dd HH:mm:ss", is the timestamp the history
 * tables store in their date column.
 */
public class CalendarDate implements Cloneable {

    public Calendar calendar;

    public CalendarDate() {
        this(Calendar.getInstance());
    }

    public CalendarDate(long millis) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
    }

    public CalendarDate(Calendar calendar) {
        this.calendar = calendar;
    }

    /** Drops the time of day, keeping the date at midnight. */
    public void normalize() {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Recomputes the calendar's fields after a set or add. */
    public void refresh() {
        calendar.getTimeInMillis();
    }

    /** Takes the other date's time of day, so that day counts between the two are whole days. */
    public void alignTo(CalendarDate other) {
        calendar.set(Calendar.HOUR_OF_DAY, other.calendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, other.calendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, other.calendar.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, other.calendar.get(Calendar.MILLISECOND));
    }

    @Override
    public CalendarDate clone() {
        return new CalendarDate((Calendar) calendar.clone());
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    public static String formatDate(CalendarDate date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date.calendar.getTime());
    }

    public static String formatTime(CalendarDate date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date.calendar.getTime());
    }

    /** The short name of the date's day of the week. */
    public static String getLabel(CalendarDate date) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date.calendar.getTime());
    }
}
