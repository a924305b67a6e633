/*
 * Every call goes straight to System.getProperty, so a property set while the program runs shows
 * up on the next lookup.
 */
package com.miretra.util.io;

/**
 * Settings given on the Java command line as system properties with the "s101." prefix (e.g.
 * -Ds101.datafile=...), which take the place of the same settings in project and configuration
 * files.
 */
public class SystemOverrides {

	public static final String PREFIX = "s101.";

	/** The override of a setting, or null when none was given. */
	public static String get(String key) {
		return System.getProperty(PREFIX + key);
	}
}
