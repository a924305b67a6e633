/*
 * Only adapts the wizard's constructor argument to the layout choice page, which does all the
 * work.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.seaview.ModelContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;

/**
 * The new-project wizard's codemap page: how the items of the new model are first organized. It
 * is the layout choice page over the edition's language pack, committed to the project's
 * settings.
 */
public class CodemapPanel extends LayoutChoicePage {

	public CodemapPanel(ModelContext languagePack) {
		// The cast throws ClassCastException when the context passed in is not a
		// ClientLanguagePack.
		super((ClientLanguagePack) languagePack);
	}
}
