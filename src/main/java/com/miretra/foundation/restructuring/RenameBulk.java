/*
 * Builds one RenameRestructuring per index and relies on CompoundOperation for all or none; names
 * must be at least as long as nodes, or get throws.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.List;

/**
 * Renames several items at once: the i-th node takes the i-th name, all or none.
 */
public class RenameBulk extends CompoundOperation {

	public RenameBulk(List nodes, List names) {
		super("Rename " + nodes.size() + " item(s)");
		for (int i = 0; i < nodes.size(); i++)
			add(new RenameRestructuring((ViewNode) nodes.get(i), (String) names.get(i)));
	}
}
