/*
 * Calendar date arithmetic.
 */
package com.miretra.util.time;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Calendar arithmetic.
 */
public class CalendarUtil {

	/** Whole days from the first date to the second, counted by calendar day (negative when earlier). */
	public static int daysBetween(Calendar from, Calendar to) {
		// Both dates are moved to midnight and the millisecond gap is rounded to whole days, so a
		// 23 or 25 hour daylight-saving day still counts as one. For example, 23:00 to 01:00 the
		// next day gives 1.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) TimeUnit.DAYS.toMillis(1));
	}

	private static long startOfDay(Calendar c) {
		// Cloned, so the caller's calendar is left unchanged.
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}
}
