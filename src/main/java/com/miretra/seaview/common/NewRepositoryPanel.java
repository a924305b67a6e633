/*
 * Adds no behaviour: builds a RepositoryCreatePanel for the given environment under another name.
 */
package com.miretra.seaview.common;

/**
 * The page that creates a new file repository (see {@link RepositoryCreatePanel}), as the
 * repository actions name it.
 */
public class NewRepositoryPanel extends RepositoryCreatePanel {

	public NewRepositoryPanel(SeaviewEnvironment environment) {
		super(environment);
	}
}
