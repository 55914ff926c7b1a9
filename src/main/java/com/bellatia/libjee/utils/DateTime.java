package com.bellatia.libjee.utils;

import common.CalendarDate;

/**
 * The current date and time; its text form is the timestamp the history tables store.
 */
public class DateTime extends CalendarDate {
}
