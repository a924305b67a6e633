package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.NodeContent;

/**
 * A cell of a runtime layering. It keeps the model objects mapped to it, and caches how
 * dependencies between it and other cells were resolved.
 */
public class LayoutCell extends Cell implements RuntimeElement {

	/**
	 * How a dependency between two cells was resolved: whether it runs with the layering, and the
	 * indexes of the ancestors of each end that decided it.
	 */
	public static class Resolution {
		public final boolean resolved;
		public final int sourceIndex;
		public final int targetIndex;

		public Resolution(boolean resolved, int sourceIndex, int targetIndex) {
			this.resolved = resolved;
			this.sourceIndex = sourceIndex;
			this.targetIndex = targetIndex;
		}
	}

	/** Resolutions by target cell, dropped by {@link #reset()}. */
	public final Map<LayoutCell, Resolution> resolutionCache = new HashMap<LayoutCell, Resolution>();

	protected final CellContainer container;
	private final List objects = new ArrayList();
	private boolean active = false;

	public LayoutCell(CellContainer container, RuntimeLayer layer) {
		super(container != null ? container.getSystem() : null, layer);
		this.container = container;
	}

	public CellContainer getContainer() {
		return container;
	}

	/*-------------------------------------------------------------------------------
	 * Mapped objects
	 *------------------------------------------------------------------------------*/

	public boolean hasObject(Object o) {
		return objects.contains(o);
	}

	public void addObject(Object o) {
		if (!objects.contains(o)) {
			objects.add(o);
			setSize(objects.size());
		}
	}

	/**
	 * The objects mapped to this cell.
	 */
	public List getNodes() {
		return new ArrayList(objects);
	}

	/*-------------------------------------------------------------------------------
	 * Resolution
	 *------------------------------------------------------------------------------*/

	/**
	 * A cell is visible when every cell holding it is expanded and it is not hidden.
	 */
	public boolean isShown() {
		if (isHidden()) return false;
		for (Cell p = getParentCell(); p != null; p = p.getParentCell())
			if (!p.isExpanded()) return false;
		return true;
	}

	/**
	 * The nearest shown cell at or above this one, followed by its ancestors up to the top.
	 */
	public LayoutCell[] getVisibleAncestors() {
		Cell c = this;
		while (c.getParentCell() != null && !(c instanceof LayoutCell && ((LayoutCell) c).isShown()))
			c = c.getParentCell();
		List res = new ArrayList();
		for (; c != null; c = c.getParentCell())
			if (c instanceof LayoutCell) res.add(c);
		return (LayoutCell[]) res.toArray(new LayoutCell[res.size()]);
	}

	/**
	 * The cell that links running with the layering attach to: the cell itself.
	 */
	public LayoutCell getForwardRoot() {
		return this;
	}

	/**
	 * The cell that links running against the layering attach to: the cell itself.
	 */
	public LayoutCell getReverseRoot() {
		return this;
	}

	/**
	 * Drops the resolutions worked out for this cell.
	 */
	public void reset() {
		resolutionCache.clear();
	}

	/**
	 * Brings the content in line with the binding: a bound cell without content shows its node.
	 */
	public void refresh() {
		if (getBinding() != null && getContent().isEmpty()) setContent(new NodeContent(getBinding().getNode()));
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/*-------------------------------------------------------------------------------
	 * RuntimeElement
	 *------------------------------------------------------------------------------*/

	@java.lang.Override
	public String getLabel() {
		return getDisplayName();
	}

	@java.lang.Override
	public boolean isWithin(RuntimeElement other) {
		return other instanceof Cell && ((Cell) other).encloses(this);
	}

	@java.lang.Override
	public List collectChildItems() {
		List res = new ArrayList(objects);
		if (hasChildren())
			for (Iterator i = getChildGrid().getCells(true).iterator(); i.hasNext();) {
				Object c = i.next();
				if (c instanceof LayoutCell) res.addAll(((LayoutCell) c).objects);
			}
		return res;
	}

	@java.lang.Override
	public int countItems() {
		return collectChildItems().size();
	}

	@java.lang.Override
	public int getElementWeight() {
		int w = 0;
		for (Iterator i = outgoingLinks(); i.hasNext();) {
			Object l = i.next();
			if (l instanceof LockableLink) w += ((LockableLink) l).getWeight();
		}
		return w;
	}

	@java.lang.Override
	public void invalidateCache() {
		reset();
	}
}
