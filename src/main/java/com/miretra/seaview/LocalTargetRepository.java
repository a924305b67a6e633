/*
 * Adapts a local repository folder into a publishing target, taking the language pack from its
 * holder.
 */
package com.miretra.seaview;

import com.miretra.seaview.browser.LanguagePackHolder;

import java.io.File;

/**
 * A repository folder the batch publisher publishes into.
 */
public class LocalTargetRepository extends LocalRepository implements TargetRepository {

	public LocalTargetRepository(LanguagePackHolder languagePack, File directory) {
		super(languagePack.getLanguagePack(), directory);
	}

	@Override
	public Repository getRepository() {
		// The object is itself the repository.
		return this;
	}
}
