/*
 * A holder node that tells a package from a meta-package by comparing its kind string exactly;
 * every other kind answers false to both.
 */
package com.miretra.foundation.hiView;

/**
 * A holder node that knows whether it is a package or a meta-package.
 */
public class GenericContainerNode extends HolderNode {

	public GenericContainerNode(NodeSelector selector) {
		super(selector);
	}

	public boolean isPackage() {
		return "package".equals(kind());
	}

	public boolean isMetapackage() {
		return "meta-package".equals(kind());
	}
}
