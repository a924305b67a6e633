/*
 * The nested grid of a LayerElement. It takes its id from that element, and its package from the
 * layer group the element lies in.
 */
package com.miretra.foundation.layering;

/**
 * The layers nested in one element.
 */
public class LayerList extends CellFilter implements LayerGroup2 {

	public LayerList(LayerElement owner) {
		super(owner);
	}

	public final LayerElement getOwner() {
		return (LayerElement) getCell();
	}

	@java.lang.Override
	public long getId() {
		// Shares the owning element's id.
		return getCell().getId();
	}

	/**
	 * Inserts a new layer at the given index.
	 */
	public final Layer addLayer(int index) {
		return insertLayer(index);
	}

	@java.lang.Override
	public PackageNode getPackage() {
		Layer l = getCell().getLayer();
		// An owner in no layer, or in a layer outside any group, has no package.
		return l != null && l.getGroup() != null ? l.getGroup().getPackage() : null;
	}
}
