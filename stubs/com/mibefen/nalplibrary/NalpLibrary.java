/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library: it never opens, is never ready,
 * reports every product as not authorised and every feature as unlicensed.
 */
package com.mibefen.nalplibrary;

import java.io.File;

/**
 * Stand-in for the Java face of the native licence library: the API holders the licence manager
 * calls, all of which refuse because no native library is present.
 */
public class NalpLibrary {

	/** The native library is never present in this build. */
	static final boolean NATIVE_LIBRARY_PRESENT = false;

	/** Error code of every call that would need the native library. */
	public static final int NO_NATIVE_LIBRARY = -1;

	static final String NO_NATIVE_LIBRARY_MESSAGE = "NALP native licence library not available in this build";

	public static int productType = 0;

	private static boolean analyticsEnabled = false;

	public static LicenseApi licenseApi = new LicenseApi();
	public static NalpLibApi nalpLibApi = new NalpLibApi();
	public static AnalyticsApi analyticsApi = new AnalyticsApi();

	private final int productId;
	private final File nativeDir;

	public NalpLibrary(int vendorId, int platformId, int editionId, int productId, File nativeDir) {
		this.productId = productId;
		this.nativeDir = nativeDir;
	}

	/**
	 * Would bind the native library found in the native directory; there is none.
	 */
	public void initialize() {
		throw new NALPError(NO_NATIVE_LIBRARY, NO_NATIVE_LIBRARY_MESSAGE + " (product " + productId + ", directory " + nativeDir + ")");
	}

	public boolean isReady() {
		return NATIVE_LIBRARY_PRESENT;
	}

	public static boolean isAnalyticsEnabled() {
		return analyticsEnabled && NATIVE_LIBRARY_PRESENT;
	}

	public static void setAnalyticsEnabled(boolean enabled) {
		analyticsEnabled = enabled;
	}

	static NALPError noLibrary() {
		return new NALPError(NO_NATIVE_LIBRARY, NO_NATIVE_LIBRARY_MESSAGE);
	}

	/** Analytics privacy levels. */
	public enum PrivacyLevel {
		OFF(0);

		private final int code;

		PrivacyLevel(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/** Licence status codes: positive codes are usable licences, the others are not. */
	public enum ProductStatus {
		PRODUNDETERMINED(0, "The licence status cannot be determined"),
		PROD_AUTHORIZED(1, "The product is authorised"),
		PROD_INTRIAL(2, "The product is in trial"),
		PROD_CONCURRENT(3, "The product holds a concurrent licence"),
		PROD_DAEMON_NETWORK(4, "The product holds a network licence"),
		PROD_DAEMON_LTCO(5, "The product holds a checked-out network licence"),
		PROD_DAEMON_OEML(6, "The product holds an OEM network licence"),
		PROD_BTCOUNTER(7, "The product is running on a counted licence"),
		PROD_NOT_AUTHORIZED(-1, "The product is not authorised"),
		PROD_INVALID_LICENSE(-2, "The licence is not valid"),
		PROD_EXPIRED(-3, "The licence has expired"),
		PROD_SERVER_TRIAL_REPEAT(-4, "The trial has already been used");

		private final int code;
		private final String description;

		ProductStatus(int code, String description) {
			this.code = code;
			this.description = description;
		}

		public int getCode() {
			return code;
		}

		/**
		 * An unknown code counts as undetermined.
		 */
		public static ProductStatus lookup(int code) {
			for (ProductStatus status : values()) {
				if (status.code == code)
					return status;
			}
			return PRODUNDETERMINED;
		}

		public static String describe(int code) {
			return lookup(code).description;
		}
	}

	/**
	 * Licence calls. The status of the product is not authorised; everything else needs the
	 * native library and fails.
	 */
	public static class LicenseApi {

		public int callNSLGetLicenseStatus() {
			return ProductStatus.PROD_NOT_AUTHORIZED.getCode();
		}

		public String callNSLGetComputerID() {
			throw noLibrary();
		}

		public void callNSLTestConnection() {
			throw noLibrary();
		}

		public int callNSLGetLicense(String licenseCode, String clientInfo) {
			throw noLibrary();
		}

		public int callNSLValidateLibrary(int customerId, int productId) {
			return NO_NATIVE_LIBRARY;
		}

		public void callNSLReturnLicense(String licenseCode) {
			throw noLibrary();
		}

		public String callNSLGetLicenseCode() {
			throw noLibrary();
		}

		/**
		 * No feature is licensed.
		 */
		public int callNSLGetFeatureStatus(String feature) {
			throw new NALPError(ProductStatus.PROD_NOT_AUTHORIZED.getCode(), "Feature " + feature + " is not licensed");
		}

		public int callNSLGetTrialExpSec() {
			throw noLibrary();
		}

		public String callNSLGetTrialExpDate() {
			throw noLibrary();
		}

		public int callNSLGetSubExpSec() {
			throw noLibrary();
		}

		public String callNSLGetSubExpDate() {
			throw noLibrary();
		}
	}

	/** Opening and closing the native library. */
	public static class NalpLibApi {

		public void callNalpLibOpen(Boolean analyticsOn, Boolean licenseCache, String path, int licenseServerTimeout,
				int retriesNumber, int maxEntriesPreAllocated, int maxBatchSize, int flags, String proxyHost, String proxyPort,
				String proxyUser, String proxyPassword, int productType, LicenseProperties settings) {
			throw noLibrary();
		}

		/**
		 * Nothing can have been opened, so there is nothing to release.
		 */
		public void callNalpLibClose() {
			LoggerWrapper.debug("NALP stand-in: no native library was opened");
		}

		public String callNalpGetErrorMsg(int errorCode) {
			if (errorCode == NO_NATIVE_LIBRARY)
				return NO_NATIVE_LIBRARY_MESSAGE;
			return ProductStatus.describe(errorCode) + " (code " + errorCode + ")";
		}
	}

	/** Usage analytics, which needs the native library. */
	public static class AnalyticsApi {

		public void callNSASysInfo(String user, String language, String version, String primary, String build,
				String status, String key) {
			throw noLibrary();
		}

		public void callNSASetPrivacy(int privacyLevel) {
			throw noLibrary();
		}

		public void callNSASendCache(String user) {
			throw noLibrary();
		}

		public void callNSAFeatureStart(String user, String feature, String featureName, long[] counters) {
			throw noLibrary();
		}

		public void callNSAFeatureStop(String user, String feature, String featureName, long[] counters) {
			throw noLibrary();
		}

		public void callNSAApStart(String user, String appName, long[] counters) {
			throw noLibrary();
		}

		public void callNSAApStop(String user, String appName, long[] counters) {
			throw noLibrary();
		}
	}
}
