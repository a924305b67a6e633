/*
 * Static helpers for trial licences: a day difference delegated to CalendarUtil, a check that
 * three directories exist, and a generate that always throws.
 */
package com.miretra.util.trial;

import java.io.File;
import java.util.Calendar;

import com.miretra.util.time.CalendarUtil;

/**
 * Trial licences and date arithmetic for licence periods. This build cannot sign licences (it holds
 * no signing key), so {@link #generate} always refuses and no trial licence is ever written; the
 * applications do not allow trials in any case.
 */
public class TrialLicenseGenerator {

	/** Whole days from the first date to the second (negative when the second is earlier). */
	public static int daysBetween(Calendar from, Calendar to) {
		return CalendarUtil.daysBetween(from, to);
	}

	/**
	 * Checks that a trial could be recorded: the options and logs directories and the application
	 * directory must exist.
	 */
	public static void prepare(File optionsDir, String optionsFile, File logsDir, String logFile, File appDir)
			throws TrialLicenseException {
		// Checks run in order and only the first missing directory is reported; a null directory
		// appears as 'null' in the message.
		if (optionsDir == null || !optionsDir.isDirectory())
			throw new TrialLicenseException("No options directory " + optionsDir);
		if (logsDir == null || !logsDir.isDirectory())
			throw new TrialLicenseException("No logs directory " + logsDir);
		if (appDir == null || !appDir.isDirectory())
			throw new TrialLicenseException("No application directory " + appDir);
	}

	/** Refuses: trial licences cannot be signed by this build. */
	public static void generate(String licenseFile, String feature, String baseline, Object details)
			throws TrialLicenseException {
		// Throws unconditionally: no argument is read and no file is written.
		throw new TrialLicenseException("Trial licences cannot be generated: no signing key");
	}
}
