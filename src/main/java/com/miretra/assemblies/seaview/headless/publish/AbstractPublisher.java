/*
 * Gives publish tasks their shared defaults: a report-folder argument name, use of the repository
 * unless a subclass turns it off, and thin wrappers that send project-name lookup, depot loading
 * and folder checks to the argument, restructuring and directory helpers of the task base. A
 * subclass reads the name with getProjectName, applies the depot with loadFromRepository, and then
 * writes to the folder given by toDirectory.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Repository;
import com.miretra.seaview.config.ConfigSource;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Base of the tasks that publish a report of the local project, optionally measured against the
 * depot of the configured repository.
 */
public abstract class AbstractPublisher extends AbstractTask {

	/** Argument naming the folder the report goes to. */
	public static final String OUTPUT_DIR = "output-dir";

	public AbstractPublisher(String key) {
		super(key);
	}

	/**
	 * Whether the publisher needs the repository and its depot.
	 */
	protected boolean usesRepository() {
		return true;
	}

	/**
	 * The depot name: the "project" argument, required when the repository is used.
	 */
	protected String getProjectName(ConfigSource src, LocalProject project, boolean required) {
		// The local project is not consulted here. The name comes only from the arguments, with
		// const(THIS_FILE) expanded.
		return getArgumentValue(PROJECT_KEY, src, required);
	}

	/**
	 * Applies what the depot holds for the project (its actions) to the local project.
	 */
	protected void loadFromRepository(ConfigSource src, Repository repository, String projectName, LocalProject project,
			boolean fromProjectFile) {
		// Nothing happens when fromProjectFile is set, or when the repository or the name is null.
		applyRestructuring(src, repository, projectName, project, fromProjectFile);
	}

	/**
	 * The folder of that path, made when allowed.
	 */
	protected File toDirectory(String path, boolean create) throws FileNotFoundException {
		return ensureDirectory(path, create);
	}
}
