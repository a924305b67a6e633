/*
 * Owns one action set list, made with the model and kept for its whole life; getRestructureSystem
 * always returns that same list.
 */
package com.miretra.seaview;

import com.miretra.foundation.restructuring.chart.ActionSetList;

/**
 * The restructuring model of a model context: the action sets kept for it, one of them active.
 */
public class SystemModel {

	private final ActionSetList restructureSystem = new ActionSetList();

	/** The action sets of the context. */
	public ActionSetList getRestructureSystem() {
		return restructureSystem;
	}
}
