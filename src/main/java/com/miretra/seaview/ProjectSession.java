/*
 * Immutable pair of a model key and a dependency selection, both fixed at construction and
 * returned as given.
 */
package com.miretra.seaview;

import com.miretra.foundation.hiView.DependencyFilter;

/**
 * What the commands on a project work on: the model, under its key, and the dependencies selected
 * in it (at first those of the edition's granularity).
 */
public class ProjectSession {

	private final String modelKey;
	private final DependencyFilter selection;

	/**
	 * Neither argument is checked; a null key or selection is stored and handed back as is.
	 */
	public ProjectSession(String modelKey, DependencyFilter selection) {
		this.modelKey = modelKey;
		this.selection = selection;
	}

	/** The key the project's model is found under (see {@link LocalProject#getModel(String)}). */
	public String getModelKey() {
		return modelKey;
	}

	public DependencyFilter getSelection() {
		return selection;
	}
}
