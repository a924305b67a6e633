/*
 * Joins the tag spec with the selection interfaces, so one view serves taggers, actions and
 * following windowlets. The default getSelection wraps the spec's objects in a new ListSelection
 * on every call.
 */
package com.miretra.seaview.tagging;

import com.miretra.seaview.browser.interaces.TagSourceListener;
import com.miretra.seaview.selection.ListSelection;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionProvider;
import com.miretra.seaview.selection.SelectionSource;

/**
 * Where the items the user has tagged are kept: the spec of what is tagged, and the listeners
 * told when tagged items are added, removed or changed. A tag source is also a source of the
 * selection that actions (excluding, following views) work on: by default, the tagged items.
 */
public interface TagSource extends SelectionSource, SelectionProvider, com.miretra.seaview.source.SourceLocator {

	/** What is tagged now. */
	@Override
	TagSpec getSpec();

	void addListener(TagSourceListener listener);

	/** The items tagged now, as a selection; null when none are. */
	@Override
	default Selection getSelection() {
		TagSpec spec = getSpec();
		// The spec's list is read-only, but ListSelection copies it into its own ArrayList, so
		// callers may change the selection without touching the spec.
		return spec == null ? null : new ListSelection(spec.getObjects());
	}

}
