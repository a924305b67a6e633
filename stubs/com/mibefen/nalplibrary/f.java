/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library and refuses every licence.
 */
package com.mibefen.nalplibrary;

import java.io.IOException;

/**
 * The licence server's web service. This build has no licence server, so every request fails.
 */
public class f {

	/**
	 * Would ask the licence server for the activation data of a licence code.
	 */
	public static void a(String productCode, String licenseCode, String computerId) throws IOException {
		throw new IOException("No licence server in this build: activation data of " + licenseCode + " for product "
				+ productCode + " is not available");
	}
}
