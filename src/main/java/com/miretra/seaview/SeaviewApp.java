/*
 * Single shared instance created when the class loads; its settings are the one DisplayPreferences
 * instance, fetched again on each call.
 */
package com.miretra.seaview;

/**
 * The running client as the widgets reach it: one instance, giving the display settings that item
 * names are shown with.
 */
public final class SeaviewApp {

	private static final SeaviewApp INSTANCE = new SeaviewApp();

	private SeaviewApp() {
	}

	public static SeaviewApp getInstance() {
		return INSTANCE;
	}

	/**
	 * The client's display preferences (module style of names and the like).
	 */
	public DisplayPreferences getSettings() {
		return DisplayPreferences.getInstance();
	}
}
