/*
 * A VirtualNode that always reports the kind "extension" and always counts as added by the user.
 */
package com.miretra.foundation.dependency.nodes;

import com.miretra.foundation.hiView.VirtualNode;

/**
 * An extension added to a restructured view by the user.
 */
public class ExtensionNode extends VirtualNode {

	public ExtensionNode(String name) {
		super(name);
	}

	@Override
	public String getDefaultKind() {
		return "extension";
	}

	/** The user added the node. */
	@Override
	public boolean isAdded() {
		return true;
	}
}
