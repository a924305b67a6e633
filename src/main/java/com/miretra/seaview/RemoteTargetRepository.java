/*
 * Adapts a web repository into a publishing target, taking the language pack from its holder.
 */
package com.miretra.seaview;

import com.miretra.seaview.browser.LanguagePackHolder;

import java.net.URL;

/**
 * A web repository the batch publisher publishes into.
 */
public class RemoteTargetRepository extends RemoteRepository implements TargetRepository {

	public RemoteTargetRepository(LanguagePackHolder languagePack, URL url) {
		super(languagePack.getLanguagePack(), url);
	}

	@Override
	public Repository getRepository() {
		// The object is itself the repository.
		return this;
	}
}
