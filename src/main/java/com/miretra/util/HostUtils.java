/*
 * Classifies the host system from its lowercased os.name, read once into a shared instance.
 * Anything neither Windows nor Mac counts as unix-like.
 */
package com.miretra.util;

import java.util.Locale;

/**
 * Facts about the host operating system, read from the "os.name" system property.
 */
public class HostUtils {

	/**
	 * A missing property becomes the empty string, which matches neither prefix and therefore
	 * counts as unix-like.
	 */
	private static final HostUtils INSTANCE = new HostUtils(System.getProperty("os.name", ""));

	private final String osName;

	HostUtils(String osName) {
		this.osName = osName.toLowerCase(Locale.ROOT);
	}

	public static HostUtils getInstance() {
		return INSTANCE;
	}

	public boolean isWindows() {
		return osName.startsWith("windows");
	}

	public boolean isMACosx() {
		return osName.startsWith("mac");
	}

	/** Linux and other unix-like systems, Mac OS X excluded. */
	public boolean isNix() {
		return !isWindows() && !isMACosx();
	}
}
