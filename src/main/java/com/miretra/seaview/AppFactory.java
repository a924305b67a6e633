/*
 * Picks the language-pack class from a system property, creates it reflectively on the first
 * request and caches it in a static field. Every accessor returns that one instance.
 */
package com.miretra.seaview;

import com.miretra.seaview.application.S101;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives the language pack of the running application: the one named by the system property
 * "language" ({@link S101#PROPERTY_LANGUAGE}), either a known language ("java", "dotnet",
 * "any") or the class name of a pack; Java when none is named. The pack is made once and
 * shared by every part of the application.
 */
public final class AppFactory {

	/**
	 * Maps the short language keys to pack class names; any other value is taken as a class name
	 * itself.
	 */
	private static final Map<String, String> PACKS = new LinkedHashMap<String, String>();

	static {
		PACKS.put("java", "com.miretra.assemblies.seaview.java.JLanguagePackSwingStudio5");
		PACKS.put("dotnet", "com.miretra.assemblies.seaview.cli.NLanguagePack");
		PACKS.put("any", "com.miretra.assemblies.seaview.any.AnyClientPack");
	}

	private static ModelContext languagePack;

	private AppFactory() {
	}

	/** The class name of the pack for a language key or class name. */
	static String packClassName(String language) {
		// A missing or blank property selects the Java pack.
		if (language == null || language.trim().isEmpty()) {
			return PACKS.get("java");
		}
		// Keys are trimmed and lower-cased, so " Java " finds the Java pack. An unknown value such
		// as "com.example.MyPack" is returned trimmed, as a class name.
		String known = PACKS.get(language.trim().toLowerCase());
		return known != null ? known : language.trim();
	}

	/**
	 * The language pack of the application, made on first use.
	 *
	 * @throws IllegalStateException when the named pack cannot be made
	 */
	public static synchronized ModelContext getDefaultLanguagePack() {
		// The method is synchronized, so concurrent first calls create only one pack.
		if (languagePack == null) {
			String className = packClassName(System.getProperty(S101.PROPERTY_LANGUAGE));
			try {
				// The class needs a no-argument constructor. The constructor's access is not
				// changed, so a constructor that cannot be reached fails as a
				// ReflectiveOperationException.
				languagePack = (ModelContext) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("Cannot load the language pack " + className, e);
			}
		}
		return languagePack;
	}

	/**
	 * This and the accessors below all return the same cached pack.
	 */
	public static ModelContext getInstance() {
		return getDefaultLanguagePack();
	}

	public static ModelContext getLanguagePack() {
		return getDefaultLanguagePack();
	}

	public static ModelContext getDefault() {
		return getDefaultLanguagePack();
	}

	public static ModelContext current() {
		return getDefaultLanguagePack();
	}

	public static ModelContext getApp() {
		return getDefaultLanguagePack();
	}

}
