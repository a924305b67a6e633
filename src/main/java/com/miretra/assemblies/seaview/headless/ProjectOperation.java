/*
 * Gives operations the project spec and the repository's depots, built from their parameters.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.seaview.DepotSet;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;

/**
 * An operation on the local project and the depots of the configured repository.
 */
public abstract class ProjectOperation extends Operation {

	protected ProjectOperation(String name) {
		super(name);
	}

	/**
	 * The depots of the repository named by the "repository" parameter.
	 */
	protected DepotSet getDepotSet(HeadlessContext ctx) throws Exception {
		// Uses the one-argument openRepository, unlike getProjectSpec.
		return new DepotSet(openRepository(ctx));
	}

	/**
	 * The project spec built from the parameters, with the actions stored for the project in the
	 * repository (if both are given) applied.
	 */
	protected ProjectSpec getProjectSpec(HeadlessContext ctx) throws Exception {
		// A null spec is returned as null, and the caller decides whether that is an error.
		ProjectSpec spec = createProjectSpec(ctx);
		Repository repository = openRepository(ctx, false);
		String project = getParameter(projectOption);
		// Stored actions are applied only when the spec, the repository and the project name are
		// all present.
		if (spec != null && repository != null && project != null)
			applyActionSettings(ctx, repository, project, spec);
		return spec;
	}
}
