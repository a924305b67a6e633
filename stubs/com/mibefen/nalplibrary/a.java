/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library and refuses every licence.
 */
package com.mibefen.nalplibrary;

/**
 * Licence settings of the licence client, read through their short names.
 */
public class a {

	/** Set by the application when it runs without a GUI; the client then shows no dialogs. */
	public static boolean a = false;

	final LicenseProperties settings;

	a(LicenseProperties settings) {
		this.settings = settings;
	}

	/**
	 * Returns the setting, or an empty string when it is not set.
	 */
	public String a(String key) {
		return settings.get(key);
	}
}
