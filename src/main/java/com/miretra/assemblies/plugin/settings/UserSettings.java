package com.miretra.assemblies.plugin.settings;

/**
 * The settings of one plug-in builder (repository, project, options...); each builder keeps its
 * own. The host rebuilds only when they differ from those of the last build.
 */
public abstract class UserSettings implements IUserSettings {

	/**
	 * True when a build with the other settings would differ from one with these.
	 */
	public abstract boolean isDifferent(UserSettings other);
}
