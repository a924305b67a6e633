/*
 * A named virtual node whose default kind is container.
 */
package com.miretra.foundation.hiView;

/**
 * A node made by the view to group other nodes.
 */
public class ContainerNode extends VirtualNode {

	public ContainerNode(String name) {
		super(name);
	}

	@Override
	public String getDefaultKind() {
		return "container";
	}
}
