/*
 * A list of layer items that also remembers the set of diagrams it came from and, when known, the
 * diagram the items were picked in. Both are fixed at construction, while the list itself can
 * still change.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayerItem;

import java.util.ArrayList;

/**
 * Items picked in the diagrams of a set (e.g. to be copied to another diagram), with the diagram
 * they were picked in when it is known.
 */
public class ItemSet extends ArrayList<LayerItem> {

	private static final long serialVersionUID = 1L;

	private final LayeringSet diagrams;

	private final RuntimeDiagram source;

	/**
	 * @param diagrams the set the items come from
	 * @param source   the diagram they were picked in, or null when not known
	 */
	public ItemSet(LayeringSet diagrams, RuntimeDiagram source) {
		this.diagrams = diagrams;
		this.source = source;
	}

	public LayeringSet getDiagrams() {
		return diagrams;
	}

	/** The diagram the items were picked in, or null when not known. */
	public RuntimeDiagram getSource() {
		return source;
	}
}
