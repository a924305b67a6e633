/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library: the client never becomes ready,
 * the product is not authorised and no feature is licensed.
 */
package com.mibefen.nalplibrary;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The licence client under short names: the licence manager of one product, with its settings.
 */
public class d extends LicenseManager {

	/** The settings of the last client made; null until one is made. */
	public static a s = null;

	/** The handle on the native library. */
	public final g a_4;

	public d(int customerId, int productId, int vendorId, int platformId, int editionId, String appVersion,
			String appBuild, String appLanguage, String appPrimary, String appBrand, String appKey, File licenseDir,
			String dialogTitle, File nativeDir, boolean throwOnFailure) {
		super(customerId, productId, vendorId, platformId, editionId, appLanguage, appVersion, appLanguage, appPrimary,
				appBrand, appKey, licenseDir, dialogTitle, nativeDir, throwOnFailure);
		licenseSettings.settings.put(LicenseSettings.APP_BUILD, appBuild != null ? appBuild : "");
		LicenseProperties.guiDisabled = a.a;
		this.a_4 = new g(nalpLibrary);
		s = new a(licenseSettings);
	}

	/** A stored setting, such as "firstname". */
	public String a(String key) {
		return getSetting(key);
	}

	/** The licence error message, with HTML line breaks when asked. */
	public String a(boolean html) {
		return buildErrorMessage(html);
	}

	/** Refreshes the licence from the server. */
	public int[] a(boolean throwException, boolean userInteraction) {
		return refreshLicense(throwException, userInteraction);
	}

	/** Stores changed settings, such as a licence code. */
	public void a(Properties settings) throws IOException {
		saveProperties(settings);
	}

	/** Reads the licence status and starts the periodic check. */
	public void b() {
		initLicenseStatus();
	}

	/** True when the feature is licensed. */
	public boolean b(String feature) {
		return checkFeature(feature);
	}

	/** Removes the stored licence code. */
	public void c() throws IOException {
		clearLicenseCode();
	}

	/** The licence properties file. */
	public File d() {
		return getLicenseFile();
	}

	/** Reads the licence properties file again. */
	public void e() throws IOException {
		initProperties();
	}

	/** Returns the licence and closes the library on exit. */
	public void g() {
		exitApplication();
	}

	/** The native error code, or null. */
	public String h() {
		return getErrorCode();
	}

	/** The native error message, or null. */
	public String i() {
		return getNativeErrorMessage();
	}

	/** The licence error message. */
	public String j() {
		return getLicenseErrorMessage();
	}

	/** The licence code in use. */
	public String k() {
		return getLicenseCode();
	}
}
