/*
 * doApply resolves the chain, checks sibling names through RestructureNames.exists with the node
 * itself excluded, and remembers the node and its old name so doRevert can put the name back.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import org.jdom.Element;

/**
 * Gives an item a new name; refused when its parent already holds that name.
 */
public class RenameRestructuring extends RestructuringTask {

	protected Chain item;
	protected String newName;
	private String oldName;

	public RenameRestructuring(ViewNode node, String newName) {
		super("Rename " + node.getName(false) + " to " + newName);
		this.item = new Chain(node);
		this.newName = newName;
	}

	RenameRestructuring() {
		super("rename");
	}

	@Override
	protected Chain subject() {
		return item;
	}

	@Override
	public String getTarget() {
		String source = getSource();
		// Keeps everything up to the last '.' or '/' and appends the new name; e.g. "a.b/c"
		// renamed to "d" gives "a.b/d", and a source with neither gives just "d".
		return source.substring(0, Math.max(source.lastIndexOf('.'), source.lastIndexOf('/')) + 1) + newName;
	}

	@Override
	protected String getType() {
		return "rename";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		ViewNode node = find(keys, item);
		if (node == null)
			return "Cannot find " + item + ", so cannot apply \"" + opName + "\"";
		// A root node has no parent, so it is renamed without a check.
		if (node.getParent() != null && RestructureNames.exists(node.getParent(), newName, null, node))
			return "Name already exists in parent: " + newName;
		oldName = node.getName(false);
		node.setName(newName);
		result = node;
		return null;
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		result.setName(oldName);
		return null;
	}

	@Override
	protected void writeData(Element e) {
		writeChain(e, "source", item);
		e.setAttribute("to", newName);
	}

	@Override
	protected void readData(Element e) {
		item = readChain(e, "source");
		newName = e.getAttributeValue("to");
	}
}
