/*
 * Answers look-and-feel questions through a shared instance; the one answer here depends on
 * HostUtils detecting a Mac host.
 */
package com.miretra.util;

/**
 * Behaviour that differs between the platforms' Swing look and feels.
 */
public class Platform {

	private static final Platform INSTANCE = new Platform();

	public static Platform getInstance() {
		return INSTANCE;
	}

	/**
	 * True where a file chooser carries the selected file name over into a newly entered folder
	 * (the Mac look and feel), so it must be blanked on a directory change.
	 */
	public boolean needsSelectionReset() {
		return HostUtils.getInstance().isMACosx();
	}
}
