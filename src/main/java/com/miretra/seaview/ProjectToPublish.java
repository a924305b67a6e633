/*
 * Holds the local project that one publish run publishes.
 */
package com.miretra.seaview;

/**
 * The project a batch publish run publishes, as read from its project spec.
 */
public class ProjectToPublish {

	public final LocalProject project;

	public ProjectToPublish(LocalProject project) {
		this.project = project;
	}
}
