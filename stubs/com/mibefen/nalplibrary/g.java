/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library: j() is false, nothing is ever
 * ready, and the product is not authorised.
 */
package com.mibefen.nalplibrary;

import com.mibefen.nalplibrary.NalpLibrary.ProductStatus;

/**
 * The licence client's handle on the native library, under short names.
 */
public class g {

	/** The licence calls. */
	public static NalpLibrary.LicenseApi e = NalpLibrary.licenseApi;

	private final NalpLibrary library;

	g(NalpLibrary library) {
		this.library = library;
	}

	/** True when the native library is open and ready. */
	public boolean b() {
		return library.isReady();
	}

	/** True when the native licence libraries are present. */
	public static boolean j() {
		return NalpLibrary.NATIVE_LIBRARY_PRESENT;
	}

	/** A line for the log on the state of the licence libraries. */
	public static String k() {
		return "NALP licensing: " + NalpLibrary.NO_NATIVE_LIBRARY_MESSAGE + "; the product is not authorised.";
	}

	/** Licence status codes. */
	public enum a {
		PRODUNDETERMINED(ProductStatus.PRODUNDETERMINED),
		PROD_AUTHORIZED(ProductStatus.PROD_AUTHORIZED),
		PROD_INTRIAL(ProductStatus.PROD_INTRIAL),
		PROD_CONCURRENT(ProductStatus.PROD_CONCURRENT),
		PROD_DAEMON_NETWORK(ProductStatus.PROD_DAEMON_NETWORK),
		PROD_DAEMON_LTCO(ProductStatus.PROD_DAEMON_LTCO),
		PROD_DAEMON_OEML(ProductStatus.PROD_DAEMON_OEML),
		PROD_EXPIRED(ProductStatus.PROD_EXPIRED),
		PROD_SERVER_TRIAL_REPEAT(ProductStatus.PROD_SERVER_TRIAL_REPEAT);

		private final ProductStatus status;

		a(ProductStatus status) {
			this.status = status;
		}

		/** The status code. */
		public int b() {
			return status.getCode();
		}
	}
}
