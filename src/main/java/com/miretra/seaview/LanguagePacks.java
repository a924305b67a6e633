/*
 * A static shortcut to the shared pack held by AppFactory, which creates it on first use.
 */
package com.miretra.seaview;

/**
 * Gives the language pack the application runs with (see {@link AppFactory}).
 */
public final class LanguagePacks {

	private LanguagePacks() {
	}

	public static ModelContext getCurrent() {
		return AppFactory.getDefaultLanguagePack();
	}
}
