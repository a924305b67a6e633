package com.miretra.seaview;

import com.miretra.foundation.dependency.Dicer;

/**
 * A language pack as the repository console takes it: the model context a repository is read
 * with, together with the dicers that cut a snapshot's graph and the name the pack is shown by.
 */
public interface LanguagePack extends ModelContext {

	/** The dicers of this language; the first is the default. */
	Dicer[] getDicers();

	/** The name of the language the pack reads, as users see it. */
	String getDisplayName();
}
