/*
 * Non-instantiable holder whose goto_ wraps the application factory's default language pack in a
 * new z on every call.
 */
package com.miretra.assemblies.seaview;

import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.z;

/**
 * Where the batch publisher ({@link S101Publisher}) gets its language pack.
 */
public class n {

	private n() {
	}

	/** The default language pack of the application. */
	public static z goto_() {
		return new z(AppFactory.getDefaultLanguagePack());
	}
}
