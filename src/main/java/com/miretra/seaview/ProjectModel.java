/*
 * Builds a model holder from a spec and records the spec's settings as the session's current
 * settings, so the last holder made wins.
 */
package com.miretra.seaview;

/**
 * The project a page context publishes or checks (see {@link ModelHolder}); made, it is the
 * project of the {@link Session}.
 */
public class ProjectModel extends ModelHolder {

	public ProjectModel(ProjectSpec spec) {
		super(spec);
		Session.getInstance().setSettings(spec.getSettings());
	}
}
