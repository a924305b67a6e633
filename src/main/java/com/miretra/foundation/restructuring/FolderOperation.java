/*
 * Holds its nested steps in an Interval and hands that list to CompoundOperation.applyAll and
 * revertAll, so a failing nested step reverts the ones before it.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;


import org.jdom.Element;

/**
 * A named folder of operations inside a history; applying it applies the nested operations in
 * order. Flattened listings show the nested operations instead of the folder.
 */
public class FolderOperation extends Operation {

	public final Interval nested = new Interval();

	public FolderOperation(String name) {
		super(name);
	}

	@Override
	protected Chain subject() {
		return null;
	}

	@Override
	protected String getType() {
		return "folder";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		return CompoundOperation.applyAll(nested.operations, keys);
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		return CompoundOperation.revertAll(nested.operations, keys);
	}

	@Override
	protected void writeData(Element e) {
		ItemLookup.writeAll(e, nested.operations);
	}

	@Override
	protected void readData(Element e) {
		// Replaces the nested list wholesale; the folder's name comes from ItemLookup.fromXml,
		// which builds it with a placeholder and then sets opName from the element.
		nested.operations = ItemLookup.readAll(e);
	}
}
