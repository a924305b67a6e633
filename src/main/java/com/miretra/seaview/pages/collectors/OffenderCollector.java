/*
 * Exposes OffendersCollector's offender list under the name getOffenderNodes, with the same two
 * constructors: without a list it reads stored offenders, and with one it returns that list.
 */
package com.miretra.seaview.pages.collectors;

import java.util.List;

/**
 * The offenders collector (see {@link OffendersCollector}) under the name the model operations
 * use: its offenders are the nodes of the model.
 */
public class OffenderCollector extends OffendersCollector {

	/** A reader of stored offenders only. */
	public OffenderCollector() {
		super();
	}

	public OffenderCollector(List offenders) {
		super(offenders);
	}

	/** The offending nodes, in tree order (see {@link #getOffenderList()}). */
	public List getOffenderNodes() {
		return getOffenderList();
	}
}
