/*
 * A view item for a jar module. It reports itself as module-backed and as a container, so the
 * classes read from it stand beneath it, and its default kind is "module".
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;

/**
 * The item of the Java view for a module (jar): the top-level classes read from it stand under
 * it. It keeps its place when package folders are built.
 */
public class ModuleViewNode extends EntityNode {

	public ModuleViewNode(NodeKey key) {
		super(key);
	}

	@Override
	public boolean isModuleBacked() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public String getDefaultKind() {
		return "module";
	}
}
