/*
 * Hands each key unchanged to SystemOverrides, so the key "x" is read from the system property
 * "s101.x".
 */
package com.miretra.util.io;

/**
 * Arguments that older clients passed as system properties (see {@link SystemOverrides}); a value
 * given that way replaces the one in the configuration file.
 */
public class LegacyArguments {

	/** The value given for the argument, or null. */
	public static String getValue(String key) {
		return SystemOverrides.get(key);
	}
}
