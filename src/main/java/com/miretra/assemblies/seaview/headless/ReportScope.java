/*
 * Holds one named argument with its value and nested elements, for operations and the setup
 * wizard.
 */
package com.miretra.assemblies.seaview.headless;

/**
 * A named argument of a headless configuration ("argument" element: name, value and any nested
 * elements), as the operations and the build setup wizard read it.
 */
public class ReportScope extends ConfigEntry {

	public ReportScope(String name, String value) {
		super(name, value);
	}

	/**
	 * True only for "true" in any case.
	 */
	public boolean getBoolean() {
		// For example "TRUE" gives true, while "yes" or a missing value gives false.
		return getBooleanValue();
	}
}
