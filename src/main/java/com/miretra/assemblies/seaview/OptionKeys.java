/*
 * Holds option name constants only.
 */
package com.miretra.assemblies.seaview;

/**
 * Names of publishing options read by the headless operations beside those of HeadlessOperation.
 */
public final class OptionKeys {

	/** Publish automatically when the build passes. */
	public static final String autopublishOption = "autopublish";

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private OptionKeys() {
	}
}
