/*
 * Adds a settings-format version number, fixed at construction, to an otherwise empty Options
 * tree.
 */
package com.miretra.util.options;

/**
 * A fresh set of options for a wizard, tagged with the version of the settings format it holds.
 */
public class OptionSet extends Options {

	private final int version;

	public OptionSet(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}
}
