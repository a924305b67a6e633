/*
 * Marks the view root: it reports itself as a virtual root container that cannot be excluded and
 * is no name part, and its remove does nothing.
 */
package com.miretra.foundation.hiView;

/**
 * The root of a view tree. It names no package level and is never excluded or moved.
 */
public class RootNode extends HiViewObject {

	public RootNode(String name) {
		super(name);
	}

	/**
	 * The root stays in its view, which keeps it for its life: pruning the empty nodes of a view
	 * that holds no classes reaches the root too.
	 */
	@Override
	public void remove() {
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	/**
	 * View.sameName and NodeMoniker likewise treat a node directly under the root as top-level,
	 * with container "".
	 */
	@Override
	protected boolean isNamePart() {
		return false;
	}

	@Override
	public String kind() {
		return "root";
	}

	@Override
	public boolean isExcludable() {
		return false;
	}
}
