package com.miretra.seaview;

/**
 * The project a page context publishes or checks (see {@link ModelHolder}).
 */
public class ProjectModel extends ModelHolder {

	public ProjectModel(ProjectSpec spec) {
		super(spec);
	}
}
