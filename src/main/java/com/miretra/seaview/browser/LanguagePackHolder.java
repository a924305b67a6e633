/*
 * Wraps the language pack, and hands out a new project-loader holder made from the pack on each
 * call.
 */
package com.miretra.seaview.browser;

import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ProjectLoaderHolder;

/**
 * The language pack as the batch publisher ({@code S101Publisher}) holds it: the pack and the
 * factory of its projects.
 */
public class LanguagePackHolder {

	private final ModelContext languagePack;

	public LanguagePackHolder(ModelContext languagePack) {
		this.languagePack = languagePack;
	}

	public ModelContext getLanguagePack() {
		return languagePack;
	}

	/** The pack's project loader: how project specs are read from the command line. */
	public ProjectLoaderHolder getProjectFactory() {
		// A new holder on each call, wrapping the pack's current loader.
		return new ProjectLoaderHolder(languagePack.getProjectLoader());
	}
}
