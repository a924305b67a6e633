/*
 * Holds a project count, fixed at construction, and a repository location that stays null until
 * setRepository is called. The repository selection page opens that location in its constructor
 * when a start-up context carries this loader.
 */
package com.miretra.seaview.startup;

import com.miretra.seaview.RepositoryLocation;

/**
 * Where a start-up opens its project from: the repository chosen before (from a configuration or
 * the last run), and how many projects it opens.
 */
public class ProjectLoader {

	private final int projectCount;
	private RepositoryLocation repository;

	public ProjectLoader(int projectCount) {
		this.projectCount = projectCount;
	}

	public int getProjectCount() {
		return projectCount;
	}

	/** The repository chosen before, or null. */
	public RepositoryLocation getRepository() {
		return repository;
	}

	public void setRepository(RepositoryLocation repository) {
		this.repository = repository;
	}
}
