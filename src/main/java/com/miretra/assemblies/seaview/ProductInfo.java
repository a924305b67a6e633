/*
 * A static holder for the build version and the application's default language pack, checked to be
 * a LanguagePack.
 */
package com.miretra.assemblies.seaview;

import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LanguagePack;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.application.S101;
import com.miretra.util.Version;

/**
 * What the command-line tools of this package know of the running product: the version of the
 * build and the language pack of the application.
 */
public final class ProductInfo {

	/** The version of this build (major, minor and build number), as the build properties give it. */
	public static final Version buildInfo = S101.getVersion();

	private ProductInfo() {
	}

	/**
	 * The language pack of the application (see {@link AppFactory#getDefaultLanguagePack()}).
	 *
	 * @throws IllegalStateException when that pack offers no dicers
	 */
	public static LanguagePack getLanguagePack() {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		// Any ModelContext that is not a LanguagePack is rejected with its class name, so callers
		// always receive a LanguagePack.
		if (!(pack instanceof LanguagePack))
			throw new IllegalStateException("The language pack " + pack.getClass().getName() + " offers no dicers");
		return (LanguagePack) pack;
	}
}
