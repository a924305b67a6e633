package com.miretra.seaview;

/**
 * Base of the helpers that write a project file for a client (an IDE or a build tool): the
 * settings every new project starts from, and the depot (in a repository) the project is to be
 * associated with, when the client names one.
 */
public abstract class ProjectClientBase {

	/** The depot location ("repository#depot") the project is associated with, or null. */
	protected String depotLocation;

	/** The settings a new project starts from. */
	protected abstract ModelSettings getModelSettings();

}
