/*
 * A virtual container node that also keeps an arbitrary entity object; it overrides only the kind,
 * reporting "container" instead of "virtual".
 */
package com.miretra.foundation.hiView.nodes;

import com.miretra.foundation.hiView.VirtualNode;

/**
 * A node that contains the members of a model object (a jar, a module).
 */
public class ContainerNode extends VirtualNode {

	private final Object entity;

	public ContainerNode(String name, Object entity) {
		super(name);
		this.entity = entity;
	}

	/** The model object the container stands for (a {@link com.miretra.foundation.hiView.Qualifier}, say). */
	public Object getEntity() {
		return entity;
	}

	@Override
	public String getDefaultKind() {
		return "container";
	}
}
