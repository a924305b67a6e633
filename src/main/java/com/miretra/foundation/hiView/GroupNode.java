/*
 * A virtual node, named when made, that reports itself as a group of kind "group".
 */
package com.miretra.foundation.hiView;

/**
 * A node grouping other nodes for display.
 */
public class GroupNode extends VirtualNode {

	public GroupNode(String name) {
		super(name);
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public String getDefaultKind() {
		return "group";
	}
}
