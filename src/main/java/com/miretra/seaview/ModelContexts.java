/*
 * Gives every file of a project the one context the project was created with.
 */
package com.miretra.seaview;

import java.io.File;

/**
 * The model contexts of a project's files. A local project reads all its files with one language
 * edition, so each file has the project's context.
 */
public class ModelContexts {

	private final ModelContext projectContext;

	public ModelContexts(ModelContext projectContext) {
		this.projectContext = projectContext;
	}

	/** The context the given file of the project is read with. */
	public ModelContext forFile(File file) {
		// The file argument does not change the result: every file shares the project's context.
		return projectContext;
	}
}
