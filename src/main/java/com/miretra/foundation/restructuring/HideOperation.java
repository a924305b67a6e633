/*
 * Resolves its chain at apply time and sets the hidden flag on the node's model object; the
 * resolved node is kept so revert clears the flag on the same object without a second lookup.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import org.jdom.Element;

/**
 * Hides an item from the view; undo shows it again.
 */
public class HideOperation extends ArrayUtils {

	protected Chain item;
	private ViewNode hidden;

	public HideOperation(Chain item) {
		super("Hide " + item);
		this.item = item;
	}

	HideOperation() {
		super("hide");
	}

	@Override
	protected Chain subject() {
		return item;
	}

	@Override
	protected String getType() {
		return "hide";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		// Overwritten on every apply, so a revert acts on the node of the latest application.
		hidden = find(keys, item);
		if (hidden == null)
			return "Cannot find " + item + ", so cannot hide it";
		obj(hidden).setHidden(true);
		return null;
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		obj(hidden).setHidden(false);
		return null;
	}

	@Override
	protected void writeData(Element e) {
		writeChain(e, "source", item);
	}

	@Override
	protected void readData(Element e) {
		item = readChain(e, "source");
	}
}
