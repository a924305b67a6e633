/*
 * Forwards to CalendarUtil.daysBetween with the same argument order and adds nothing of its own.
 */
package com.miretra.util.date;

import java.util.Calendar;

import com.miretra.util.time.CalendarUtil;

/**
 * Date arithmetic for licence periods.
 */
public class DateUtils {

	/** Whole days from the first date to the second. */
	public static int daysBetween(Calendar from, Calendar to) {
		return CalendarUtil.daysBetween(from, to);
	}
}
