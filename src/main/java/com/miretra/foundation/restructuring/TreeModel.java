/*
 * Maps each name in one scope to the node holding it; add keeps the first holder, while put and
 * markUsed replace it.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The names in use in one scope (the children of a node and their hidden peers), to find clashes
 * when items are placed in it. The first item added under a name keeps it.
 */
public class TreeModel {

	private final Map<String, ViewNode> names = new HashMap<String, ViewNode>();

	public void add(ViewNode node) {
		names.putIfAbsent(node.getName(false), node);
	}

	public void put(String name, ViewNode node) {
		names.put(name, node);
	}

	/** Records that the node now holds its name in this scope. */
	public void markUsed(ViewNode node) {
		names.put(node.getName(false), node);
	}

	/** True when another item holds the node's name in this scope. */
	public boolean conflicts(ViewNode node) {
		// Identity, not name, decides: with x recorded under foo, another node named foo conflicts
		// but x itself does not, nor does any name not yet recorded.
		ViewNode holder = names.get(node.getName(false));
		return holder != null && holder != node;
	}

	public boolean contains(String name) {
		return names.containsKey(name);
	}
}
