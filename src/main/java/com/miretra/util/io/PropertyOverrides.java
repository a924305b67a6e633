/*
 * Forwards each key unchanged to SystemOverrides, which reads the system property "s101." followed
 * by the key.
 */
package com.miretra.util.io;

/**
 * Overrides of configuration arguments given as system properties (see {@link SystemOverrides}).
 */
public class PropertyOverrides {

	/** The override of an argument, or null when none was given. */
	public static String get(String key) {
		return SystemOverrides.get(key);
	}
}
