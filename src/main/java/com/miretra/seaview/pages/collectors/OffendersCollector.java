/*
 * Serves offenders from the list given at construction or, when that list is null, from what
 * OffendersReader reads; getOffenderList delegates to getItems.
 */
package com.miretra.seaview.pages.collectors;

import java.util.List;

/**
 * The XS offenders of a model, as a language pack finds them (see
 * {@link com.miretra.seaview.ModelContext#getOffenders}), and the reader of the offenders a
 * snapshot stores ({@link #read}).
 */
public class OffendersCollector extends OffendersReader {

	private final List offenders;

	/** A reader of stored offenders only. */
	public OffendersCollector() {
		this(null);
	}

	/** The given offending nodes. */
	public OffendersCollector(List offenders) {
		this.offenders = offenders;
	}

	/** The offending nodes, in tree order. */
	public List getOffenderList() {
		return getItems();
	}

	@Override
	public List getItems() {
		// A null list, which the no-argument constructor passes, falls back to the reader's items.
		// An empty list is returned as it is.
		return offenders != null ? offenders : super.getItems();
	}
}
