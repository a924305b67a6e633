/*
 * Makes the publisher's language pack holder through a static method; the private constructor
 * prevents instances.
 */
package com.miretra.assemblies.seaview;

import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.LanguagePackHolder;

/**
 * Where the batch publisher ({@link S101Publisher}) gets its language pack.
 */
public class LanguagePackSource {

	private LanguagePackSource() {
	}

	/** The default language pack of the application. */
	public static LanguagePackHolder getDefaultLanguagePack() {
		// Each call wraps the factory's default pack in a new holder.
		return new LanguagePackHolder(AppFactory.getDefaultLanguagePack());
	}
}
