/*
 * Holds one LocalProject, set at construction and never changed, for the run to read.
 */
package com.miretra.seaview;

/**
 * The project a batch publish run publishes, as read from its project spec.
 */
public class e {

	public final LocalProject project;

	public e(LocalProject project) {
		this.project = project;
	}
}
