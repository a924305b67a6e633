/*
 * One shared holder of the last project's settings, replaced through setSettings, which
 * ProjectModel calls when it is constructed.
 */
package com.miretra.seaview;

/**
 * The session of the running program: the settings of the project opened last in it (by the
 * client, a report or a check). One session per program.
 */
public final class Session {

	private static final Session INSTANCE = new Session();

	/**
	 * Guarded by the instance lock: both accessors are synchronized, so every thread sees the
	 * latest value set.
	 */
	private ModelSettings settings;

	private Session() {
	}

	public static Session getInstance() {
		return INSTANCE;
	}

	/** The settings of the project opened last; null while none is open. */
	public synchronized ModelSettings getSettings() {
		return settings;
	}

	public synchronized void setSettings(ModelSettings settings) {
		this.settings = settings;
	}
}
