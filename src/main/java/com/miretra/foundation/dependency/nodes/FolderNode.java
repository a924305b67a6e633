/*
 * Like ExtensionNode but with the kind "folder": a VirtualNode that always counts as added by the
 * user.
 */
package com.miretra.foundation.dependency.nodes;

import com.miretra.foundation.hiView.VirtualNode;

/**
 * A folder added to a restructured view by the user.
 */
public class FolderNode extends VirtualNode {

	public FolderNode(String name) {
		super(name);
	}

	@Override
	public String getDefaultKind() {
		return "folder";
	}

	/** The user added the node. */
	@Override
	public boolean isAdded() {
		return true;
	}
}
