/*
 * A layout cell in a runtime layering. It holds a deduplicated list of mapped model objects and
 * keeps the inherited size equal to that list's length. It also holds a lazily made drill-down
 * grid, a set of recorded model keys and a cache of link resolutions per target cell. Binding a
 * cell triggers applyDefaults, which first gives it node content and then a text. reset and
 * invalidateCache clear only the resolution cache; detach also drops the entries and the binding.
 * The RuntimeElement methods report items, weights and nesting from the entries, the nested grid
 * and the outgoing LockableLinks.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.stream.JsonGenerator;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.CellBinding;
import com.miretra.foundation.layering.CellFilter;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringNode;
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
		/**
		 * True when the dependency runs with the layering.
		 */
		public final boolean resolved;
		/**
		 * Index into the source end's ancestors of the ancestor that decided the resolution.
		 */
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

	/**
	 * The container may be null; the system passed to the superclass is then null too, and
	 * writeFocus reports no focus.
	 */
	protected final CellContainer container;
	/** The model objects mapped to this cell, made by {@link #initCell()}. */
	protected List entries;
	/** The grid this cell drills down into, made by {@link #getDrill()}. */
	protected CellFilter drillModel = null;
	/**
	 * Model keys recorded by addKey; nothing in this class removes them, so they survive reset and
	 * detach.
	 */
	private final Set<NodeKey> keys = new HashSet<NodeKey>();
	private boolean active = false;

	public LayoutCell(CellContainer container, RuntimeLayer layer) {
		super(container != null ? container.getSystem() : null, layer);
		this.container = container;
		// initCell runs inside the constructor, so an override sees its own subclass's fields not
		// yet initialised.
		initCell();
	}

	/**
	 * Makes the list of mapped objects; called once, by the constructor.
	 */
	protected void initCell() {
		this.entries = new ArrayList();
	}

	/**
	 * What the cell stands for in the model: its binding, or null.
	 */
	public CellBinding getSource() {
		return getBinding();
	}

	/**
	 * The model objects mapped to this cell.
	 */
	public List getMembers() {
		return getNodes();
	}

	/**
	 * The grid laying out the cells inside this one.
	 */
	public CellFilter getLayout() {
		return getChildGrid();
	}

	public CellContainer getCellContainer() {
		return container;
	}

	/*-------------------------------------------------------------------------------
	 * Mapped objects
	 *------------------------------------------------------------------------------*/

	public boolean hasObject(Object o) {
		// Matches by equals, as List.contains does.
		return entries.contains(o);
	}

	public void addObject(Object o) {
		// An object equal to one already present is ignored. The size is updated only on a real
		// addition, so it always equals the number of entries.
		if (!entries.contains(o)) {
			entries.add(o);
			setSize(entries.size());
		}
	}

	/**
	 * The objects mapped to this cell.
	 */
	public List getNodes() {
		// Returns a copy, so callers cannot change the entries behind the size count.
		return new ArrayList(entries);
	}

	public int getItemCount() {
		return entries.size();
	}

	/**
	 * The labels of the objects mapped to this cell: a model node by its full name.
	 */
	public List getLabels() {
		List labels = new ArrayList();
		for (Object o : entries)
			labels.add(o instanceof com.miretra.foundation.hiView.HiViewObject ? ((com.miretra.foundation.hiView.HiViewObject) o).getFullName(true) : String.valueOf(o));
		return labels;
	}

	/**
	 * Drops the objects mapped to this cell; unless <code>keepNodes</code> is set the cell also
	 * lets go of the node it is bound to.
	 */
	protected void removeEntries(boolean keepNodes) {
		entries.clear();
		setSize(0);
		// This calls super.setBinding directly, so applyDefaults is not run for the cleared
		// binding.
		if (!keepNodes) super.setBinding(null);
	}

	/**
	 * A deleted cell also lets go of its entries.
	 */
	@java.lang.Override
	public void detach() {
		super.detach();
		removeEntries(false);
	}

	/**
	 * Binding a cell applies its defaults.
	 */
	@java.lang.Override
	public void setBinding(CellBinding binding) {
		super.setBinding(binding);
		// Only a non-null binding applies defaults, which read getBinding() without a null check.
		if (binding != null) applyDefaults();
	}

	/**
	 * The defaults of a bound cell: it shows its node, under the node's label when it has no text.
	 */
	public void applyDefaults() {
		// refresh runs first, so the content is in place before the text is chosen; existing text
		// is never overwritten.
		refresh();
		if (getText() == null && getBinding().getLabel() != null) setText(getBinding().getLabel().toString());
	}

	/*-------------------------------------------------------------------------------
	 * Keys and drill-down
	 *------------------------------------------------------------------------------*/

	/**
	 * Whether the model key was recorded as leading to this cell.
	 */
	public boolean hasKey(NodeKey key) {
		return keys.contains(key);
	}

	public void addKey(NodeKey key) {
		keys.add(key);
	}

	public boolean hasDrill() {
		// This is false until getDrill has created the grid and that grid has at least one row.
		return drillModel != null && drillModel.getRowCount() > 0;
	}

	/**
	 * The grid this cell drills down into: its nested grid.
	 */
	public CellFilter getDrill() {
		// The grid is created once, on the first call, and reused afterwards.
		if (drillModel == null) drillModel = createChildGrid();
		return drillModel;
	}

	public String getCellName() {
		return getName();
	}

	/**
	 * Writes whether the cell with the given id is one of the container's focus cells.
	 */
	protected void writeFocus(JsonGenerator w, long id) {
		boolean focus = false;
		Long[] ids = container != null ? container.getFocusIds() : null;
		// A null container or null id array leaves focus false; null ids are skipped, and the loop
		// does not stop at a match.
		for (int i = 0; ids != null && i < ids.length; i++)
			if (ids[i] != null && ids[i].longValue() == id) focus = true;
		w.write("focus", focus);
	}

	/*-------------------------------------------------------------------------------
	 * Redundancy and cycles
	 *------------------------------------------------------------------------------*/

	/**
	 * Whether the other object says what this cell says: a cell with the same pattern. With
	 * <code>okToFoldIntoAnother</code> a cell nested in the other counts as well.
	 */
	public boolean isRedundant(LayeredObject other, boolean okToFoldIntoAnother) {
		if (!(other instanceof Cell) || other == this) return false;
		Cell c = (Cell) other;
		// Two cells with the same pattern text are redundant; a cell without a pattern never
		// matches this way.
		if (hasPattern() && getPatternText().equals(c.getPatternText())) return true;
		// For example, with folding allowed, a cell nested anywhere in the other cell counts as
		// redundant even if the patterns differ.
		return okToFoldIntoAnother && c.encloses(this);
	}

	/**
	 * Whether a link of this cell leads back to it.
	 */
	protected boolean hasSelfCycle() {
		// Scans the inherited links list of this cell.
		for (int i = 0; i < links.size(); i++)
			if (((LayeringNode) links.get(i)).getTo() == this) return true;
		return false;
	}

	/**
	 * Whether an earlier link of this cell leads to the same cell as the given one.
	 */
	protected boolean isDuplicateEdge(LockableLink link) {
		// The scan stops at the given link, so only earlier links count. With links [A->X, B->Y,
		// C->X], the link C->X is a duplicate but A->X is not. A link not in the list is compared
		// against every link.
		for (int i = 0; i < links.size() && links.get(i) != link; i++)
			if (((LayeringNode) links.get(i)).getTo() == link.getTo()) return true;
		return false;
	}

	/*-------------------------------------------------------------------------------
	 * Resolution
	 *------------------------------------------------------------------------------*/

	/**
	 * A cell is visible when every cell holding it is expanded and it is not hidden.
	 */
	public boolean isShown() {
		if (isHidden()) return false;
		// One collapsed ancestor anywhere up the chain hides the cell.
		for (Cell p = getParentCell(); p != null; p = p.getParentCell())
			if (!p.isExpanded()) return false;
		return true;
	}

	/**
	 * The nearest shown cell at or above this one, followed by its ancestors up to the top.
	 */
	public LayoutCell[] getVisibleAncestors() {
		Cell c = this;
		// Climbs until it reaches a shown LayoutCell or the top. For example, cell C inside
		// collapsed cell B, which sits inside expanded top cell A, stops at B and gives [B, A].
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
	 * Makes the cell stand for the object: it is mapped to the cell and, when it is a cell, this
	 * one takes its name, description, pattern and binding.
	 */
	public void setObject(LayeredObject object) {
		if (object instanceof Cell) {
			Cell c = (Cell) object;
			setName(c.getName());
			setDescription(c.getDescription());
			if (c.getPatternText() != null) setPatternText(c.getPatternText());
			// setBinding here goes through the override, so the copied binding also applies the
			// defaults.
			if (c.getBinding() != null) setBinding(c.getBinding());
		}
		// The object is added whether or not it is a cell; an equal object already mapped is not
		// added again.
		addObject(object);
	}

	/**
	 * Finishes setting up a new cell once its name and binding are set: a bound cell takes its
	 * defaults, and no link resolution is kept from before.
	 */
	public void initialise() {
		if (getBinding() != null) applyDefaults();
		// The cache is cleared after the defaults, so no resolution from before setup is kept.
		reset();
	}

	/**
	 * Brings the content in line with the binding: a bound cell without content shows its node.
	 */
	public void refresh() {
		// Existing content is never replaced; only an empty cell gets node content.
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
		// Nesting is judged by encloses on the other cell; anything that is not a Cell never
		// contains this one.
		return other instanceof Cell && ((Cell) other).encloses(this);
	}

	@java.lang.Override
	public List collectChildItems() {
		// The result starts with this cell's own entries.
		List res = new ArrayList(entries);
		if (hasChildren())
			for (Iterator i = getChildGrid().getCells(true).iterator(); i.hasNext();) {
				Object c = i.next();
				// Only LayoutCells among the nested cells contribute. Objects mapped to several
				// cells appear once for each cell, because addAll does not deduplicate.
				if (c instanceof LayoutCell) res.addAll(((LayoutCell) c).entries);
			}
		return res;
	}

	@java.lang.Override
	public int countItems() {
		// Counts with the same duplicates as collectChildItems.
		return collectChildItems().size();
	}

	@java.lang.Override
	public int getElementWeight() {
		int w = 0;
		for (Iterator i = outgoingLinks(); i.hasNext();) {
			Object l = i.next();
			// Only outgoing LockableLinks add weight; other link types add nothing.
			if (l instanceof LockableLink) w += ((LockableLink) l).getWeight();
		}
		return w;
	}

	@java.lang.Override
	public void invalidateCache() {
		// Entries are kept here; only cached resolutions are dropped.
		reset();
	}
}
