/*
 * Bundles a snapshot of filter operations into one non-structural step whose apply and revert are
 * the reverse of theirs, delegating to CompoundOperation.revertAll and applyAll.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears the filters: reverts every applied hide given to it (latest first); undo hides them again.
 */
public class ClearOperation extends Operation {

	private final List filters;

	public ClearOperation(List filters) {
		super("Clear filters");
		// Copies the list, so later changes to the caller's list do not change what this step
		// clears or restores.
		this.filters = new ArrayList(filters);
	}

	@Override
	public boolean isStructural() {
		return false;
	}

	@Override
	protected Chain subject() {
		return null;
	}

	@Override
	protected String getType() {
		return "clear";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		return CompoundOperation.revertAll(filters, keys);
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		return CompoundOperation.applyAll(filters, keys);
	}

	@Override
	protected void writeData(org.jdom.Element e) {
		ItemLookup.writeAll(e, filters);
	}

	@Override
	protected void readData(org.jdom.Element e) {
		filters.clear();
		filters.addAll(ItemLookup.readAll(e));
	}
}
