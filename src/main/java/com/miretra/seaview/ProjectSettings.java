/*
 * Thin wrapper over one model settings object: exclude patterns are read from it and written to it
 * directly, so a change reaches everyone holding the same settings.
 */
package com.miretra.seaview;

import java.util.List;

/**
 * The settings of an open project as its editing actions change them: the exclude patterns of the
 * model settings it stands for.
 */
public class ProjectSettings {

	private final ModelSettings settings;

	public ProjectSettings(ModelSettings settings) {
		this.settings = settings;
	}

	/** The exclude patterns the model is built with. */
	public List getExcludes() {
		return settings.getExcludes();
	}

	/** Replaces the exclude patterns (entries are parsed lines). */
	public void setExcludes(List excludes) {
		settings.setExcludes(excludes);
	}
}
