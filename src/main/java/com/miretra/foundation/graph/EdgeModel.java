/*
 * An immutable pair of a link object and an editable flag, both fixed at construction; nothing
 * here checks what type the link is.
 */
package com.miretra.foundation.graph;

/**
 * The model behind a diagram edge: the link it shows and whether it may be edited.
 */
public class EdgeModel {

	private final Object link;
	private final boolean editable;

	public EdgeModel(Object link, boolean editable) {
		this.link = link;
		this.editable = editable;
	}

	/** The link (of a diagram) the model shows. */
	public Object getLink() {
		return link;
	}

	public boolean isEditable() {
		return editable;
	}
}
