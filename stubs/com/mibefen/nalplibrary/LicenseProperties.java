/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library and refuses every licence.
 */
package com.mibefen.nalplibrary;

import java.util.HashMap;
import java.util.Properties;

/**
 * The licence manager's settings: the application facts and the user's stored licence and
 * proxy values, kept in the licence properties file.
 */
public class LicenseProperties extends LicenseSettings {

	/** Set when no dialog may be shown, e.g. in headless runs. */
	public static boolean guiDisabled = false;

	public LicenseProperties(String appLanguage, String appVersion, String appName, String appType, String appKey,
			String analyticsAppName, String licenseDir) {
		super(appVersion, "", appLanguage, appType, appKey, analyticsAppName, licenseDir);
	}

	/**
	 * Returns the setting, or an empty string when it is not set.
	 */
	public String get(String key) {
		return getSetting(key);
	}

	public void update(Properties changed) {
		settings.putAll(changed);
	}

	/**
	 * The settings that may be sent to the licence server.
	 */
	public HashMap<String, String> toMap() {
		return toSafeMap();
	}
}
