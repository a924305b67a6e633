/*
 * A node made by the view that always reports itself virtual, always a container and of kind
 * "virtual"; subclasses such as ContainerNode override the kind.
 */
package com.miretra.foundation.hiView;

/**
 * A node made by the view rather than by the model (a group, a meta node): it stands for no
 * entity of the parsed code.
 */
public class VirtualNode extends HiViewObject {

	public VirtualNode() {
		super();
	}

	public VirtualNode(String name) {
		super(name);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	@Override
	public String getDefaultKind() {
		return "virtual";
	}

	@Override
	public boolean isContainer() {
		return true;
	}
}
