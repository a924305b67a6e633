/*
 * Extends the plain move with grouping: given a folder name it creates the folder, points target
 * at it while the inherited doApply moves the items, then points target back at the parent so XML
 * and later applies still name the parent. Revert runs the inherited revert first, which returns
 * the items to their old parents, and only then removes the folder.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import java.util.List;

import org.jdom.Element;

/**
 * Moves items under a parent; with a folder name, first adds a new folder of that name under the
 * parent and moves the items into it (grouping). Undo moves them back and drops the folder.
 */
public class MoveRestructuring extends RestructuringAction {

	protected String folderName;
	private ViewNode folder;

	public MoveRestructuring(List nodes, ViewNode parent, String folderName) {
		super(MOVE, nodes, parent);
		this.folderName = folderName;
		// Without a folder name the text describe() gave in the superclass stays.
		this.opName = folderName != null ? "Group " + nodes.size() + " item(s) into " + folderName : opName;
	}

	MoveRestructuring() {
		super(MOVE);
	}

	@Override
	protected String getType() {
		return "group";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		if (folderName == null)
			return super.doApply(keys);
		ViewNode parent = find(keys, target);
		if (parent == null)
			return "Cannot find " + target + ", so cannot apply \"" + opName + "\"";
		// The folder name is checked against the parent's children, hidden ones included, before
		// anything is created.
		if (RestructureNames.exists(parent, folderName, null, null))
			return "Name already exists in parent: " + folderName;
		folder = obj(parent).addFolder(folderName);
		target = new Chain(folder);
		String error = super.doApply(keys);
		// Restored before the error is checked, so a failed grouping leaves the step as it was
		// built.
		target = new Chain(parent);
		if (error != null) {
			obj(folder).remove();
			folder = null;
		} else
			result = folder;
		return error;
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		String error = super.doRevert(keys);
		if (error == null && folder != null) {
			obj(folder).remove();
			folder = null;
		}
		return error;
	}

	@Override
	protected void writeData(Element e) {
		super.writeData(e);
		if (folderName != null)
			e.setAttribute("folder", folderName);
	}

	@Override
	protected void readData(Element e) {
		super.readData(e);
		folderName = e.getAttributeValue("folder");
	}
}
