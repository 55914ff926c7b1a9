package app.calc.model;

/** The units in which DialogUtils.getCountText tells the span between two dates. */
public enum DayCountType {
    DAY_COUNT, WEEK_COUNT, MONTH_COUNT, YEAR_COUNT
}
