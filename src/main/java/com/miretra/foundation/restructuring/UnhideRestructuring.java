/*
 * Stores the parent's chain and the item's name at construction, so a later apply finds the item
 * again by name among the parent's current children rather than holding the node itself; the node
 * found becomes result, which revert hides again.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Brings a hidden (deleted) item back under its parent. Undo hides it again.
 */
public class UnhideRestructuring extends RestructuringTask {

	protected Chain parent;
	protected String name;

	public UnhideRestructuring(ViewNode node) {
		super("Unhide " + node.getName(false));
		this.parent = new Chain(node.getParent());
		this.name = node.getName(false);
	}

	UnhideRestructuring() {
		super("unhide");
	}

	@Override
	protected Chain subject() {
		return parent;
	}

	@Override
	protected String getType() {
		return "unhide";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		ViewNode p = find(keys, parent);
		if (p != null)
			for (Iterator it = p.getChildren().iterator(); it.hasNext();) {
				ViewNode n = (ViewNode) it.next();
				if (n.isHidden() && name.equals(n.getName(false))) {
					obj(n).setHidden(false);
					result = n;
					return null;
				}
			}
		return "Cannot find hidden item " + name + ", so cannot apply \"" + opName + "\"";
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		// Relies on result set by the preceding successful apply.
		obj(result).setHidden(true);
		return null;
	}

	@Override
	protected void writeData(Element e) {
		writeChain(e, "target", parent);
		e.setAttribute("to", name);
	}

	@Override
	protected void readData(Element e) {
		parent = readChain(e, "target");
		name = e.getAttributeValue("to");
	}
}
