/*
 * A cell that can act as a package element: it carries an explicit node and an expandable flag,
 * and its nested grid is always a LayerList. The layer list is made on demand. Whether the element
 * is locked, or contains another item, follows the chain of layers, groups and cells above it.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.dependency.ViewNode;

/**
 * An element of a layered package structure: a cell of a layer that may nest a list of layers.
 */
public class LayerElement extends Cell implements Layered {

	private boolean expandable = false;
	/**
	 * The node given with the pattern. When it is null, the cell's own node is used.
	 */
	private ViewNode node = null;

	public LayerElement(LayeringSystem system, Row row) {
		super(system, row);
	}

	public void setOwner(LayeringSystem owner) {
		// Replaces the system inherited from Cell.
		this.system = owner;
	}

	public void setLabel(String label) {
		setText(label);
	}

	/**
	 * Sets the pattern of the element and the node it was made from.
	 */
	public void setPattern(String pattern, ViewNode node) {
		// The pattern text is applied through the cell before the node is recorded.
		setPatternText(pattern);
		this.node = node;
	}

	@java.lang.Override
	public ViewNode getNode() {
		return node != null ? node : super.getNode();
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	/**
	 * The nested grid of an element is its list of layers.
	 */
	@java.lang.Override
	protected CellFilter createContent() {
		return new LayerList(this);
	}

	/**
	 * Whether the element has its nested list of layers: made here or read with the diagram.
	 */
	public boolean hasLayerList() {
		// Reports whether the nested grid already exists, without making it.
		return isGroup();
	}

	public LayerList getLayerList() {
		return hasLayerList() ? (LayerList) getChildGrid() : null;
	}

	/**
	 * Makes the nested list of layers, and expands the element when asked.
	 */
	public LayerList createLayerList(boolean expand) {
		// The element is expanded first, then its list is made. getChildGroup passes false, so it
		// never expands.
		if (expand) setExpanded(true);
		return (LayerList) createChildGrid();
	}

	/**
	 * The nested group of layers, made when missing.
	 */
	public LayerGroup2 getChildGroup() {
		// Makes the list when it is missing, but leaves the element collapsed.
		return createLayerList(false);
	}

	/**
	 * An element is locked when its package is.
	 */
	public boolean isLocked() {
		Layer l = getLayer();
		// Needs every link to be present (layer, group and package); if any one is missing, the
		// element is unlocked.
		return l != null && l.getGroup() != null && l.getGroup().getPackage() != null
				&& l.getGroup().getPackage().isLocked();
	}

	/**
	 * Whether the element's pattern takes the given name.
	 */
	public boolean matches(String name) {
		// An element without a pattern matches no name.
		return hasPattern() && getPattern().matches(name);
	}

	/**
	 * Whether the given element, layer or package lies inside this element (the element itself
	 * included); null lies nowhere.
	 */
	public boolean contains(Layered item) {
		Object x = item;
		// Walks outward from a cell to its parent cell, and from a layer to the cell owning its
		// nested grid. It stops at anything else, such as a top layer.
		while (x != null) {
			if (x == this) return true;
			if (x instanceof Cell) x = ((Cell) x).getParentCell();
			else if (x instanceof Layer) x = ((Layer) x).getGrid() instanceof CellFilter ? ((CellFilter) ((Layer) x).getGrid()).getCell() : null;
			else x = null;
		}
		return false;
	}
}
