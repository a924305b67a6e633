/*
 * Lists the packagings a POM may name, each with the extension of the artifact it builds. Lookups
 * trim and lower-case the name first, so " JAR " matches jar. fromName falls back to DEFAULT where
 * isKnown says false.
 */
package com.miretra.lang.java.pomparser;

import java.util.Locale;

/**
 * The packaging of a Maven module and the file extension of the artifact it builds.
 */
public enum Packaging {

	JAR("jar", "jar"),
	POM("pom", "pom"),
	WAR("war", "war"),
	EAR("ear", "ear"),
	/**
	 * EJB, maven-plugin and bundle modules all build a plain jar.
	 */
	EJB("ejb", "jar"),
	RAR("rar", "rar"),
	MAVEN_PLUGIN("maven-plugin", "jar"),
	BUNDLE("bundle", "jar");

	/** what a module without a known packaging is taken to build */
	public static final Packaging DEFAULT = JAR;

	private final String
		name,
		extension;

	Packaging(String name, String extension) {
		this.name = name;
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return extension;
	}

	public static boolean isKnown(String name) {
		for (Packaging p : values()) {
			if (p.name.equals(normalize(name))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The packaging of that name; an unknown name gives {@link #DEFAULT}.
	 */
	public static Packaging fromName(String name) {
		for (Packaging p : values()) {
			if (p.name.equals(normalize(name))) {
				return p;
			}
		}
		return DEFAULT;
	}

	/**
	 * Null maps to a name no constant has, so fromName(null) gives DEFAULT and isKnown(null) gives
	 * false.
	 */
	private static String normalize(String name) {
		return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
	}
}
