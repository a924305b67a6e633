/*
 * Fills a new diagram grid by walking a view hierarchy. build(set) creates the model from the
 * set's system and recursively expands the source node. Each expansion adds one layer per shell,
 * with one bound cell per accepted child, and recurses into children while the level stays below
 * maxLevel. The mutable level field is shared across the recursion, so expand saves and restores
 * it around each nested build. findTop and evaluateShell record their progress on the builder
 * passed as hb, which may not be this one. mapping is set only for the length of a build call, and
 * it limits cells to mapped items.
 */
package com.miretra.foundation.layering;

import java.util.List;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.runtime.LayeringSet;

/**
 * Builds the cells of a grid from the hierarchy of a model: the top node to build from is found
 * first ({@link #findTop(LayeringBuilder, HiViewObject)}), then each shell node is expanded into
 * a grid, one level at a time down to the deepest level allowed.
 */
public class LayeringBuilder {

	/** How cells are laid out and items named. */
	protected final LayoutSettings settings;
	/** Nodes expanded at the top of a fresh layout whatever their state; none when null. */
	protected List<HiViewObject> forcedExpansions = null;
	/** The deepest level built. */
	protected int maxLevel = Integer.MAX_VALUE;
	/** Whether nodes without children get cells too. */
	protected boolean looseAdding = false;
	/** The hierarchy built from when no node is given. */
	protected Object hierarchy = null;

	/** The node a diagram is built from by {@link #build(LayeringSet)}. */
	private HiViewObject source = null;
	/** Whether only the items some layering of the set maps get cells. */
	private boolean mappedOnly = false;
	/** The layerings checked for mapped items while building. */
	private LayeringSet mapping = null;

	/**
	 * Written by evaluateShell on whichever builder it is given. These fields record the last node
	 * evaluated and that an evaluation took place.
	 */
	private HiViewObject shell = null;
	private boolean evaluated = false;
	/**
	 * The level of the grid being built. isLeafLevel compares it with maxLevel, and expand saves
	 * and restores it around each recursive build.
	 */
	private int level = 0;

	public LayeringBuilder(LayoutSettings settings) {
		this.settings = settings;
	}

	public void setHierarchy(Object hierarchy) {
		this.hierarchy = hierarchy;
	}

	public void setSource(HiViewObject source) {
		this.source = source;
	}

	/**
	 * The number of levels built below the source.
	 */
	public void setDepth(int depth) {
		// A depth of 0 or less builds nothing, since level 0 is already a leaf. A depth of 1 adds
		// only the source's children as one layer.
		this.maxLevel = depth;
	}

	public void setMappedOnly(boolean mappedOnly) {
		this.mappedOnly = mappedOnly;
	}

	/**
	 * Builds a new diagram of the set's system from the source, down to the depth set. With
	 * mapped only, an item gets a cell only when a layering of the set maps it.
	 */
	public Model build(LayeringSet set) {
		// The set's source system, when there is one, takes precedence over its own system for
		// creating the model.
		LayeringSystem system = set.getSource() != null ? set.getSource() : set.getSystem();
		Model model = system.createModel();
		// mapping is non-null only during this call, and isMapped and the filter in expand depend
		// on it. The finally block clears it even when building throws, so a later build without
		// mapped only is unaffected.
		mapping = mappedOnly ? set : null;
		try {
			// With no source, the model comes back empty. Otherwise the model itself is the top
			// grid, with a null parent cell at level 0.
			if (source != null) build(null, model, source, 0);
		} finally {
			mapping = null;
		}
		return model;
	}

	/**
	 * Whether some layering of the set being built from maps the node to a cell.
	 */
	private boolean isMapped(HiViewObject node) {
		// Precondition: mapping is set, which expand checks before calling. The node counts as
		// mapped when any layering's lookupNode returns non-null.
		for (int i = 0; i < mapping.getLayeringCount(); i++)
			if (mapping.getLayering(i).lookupNode(node) != null) return true;
		return false;
	}

	/*-------------------------------------------------------------------------------
	 * State of the build
	 *------------------------------------------------------------------------------*/

	/**
	 * The node last evaluated as a shell.
	 */
	public HiViewObject getShell() {
		return shell;
	}

	public void setShell(HiViewObject shell) {
		this.shell = shell;
	}

	public boolean isEvaluated() {
		return evaluated;
	}

	public void setEvaluated(boolean evaluated) {
		this.evaluated = evaluated;
	}

	/**
	 * Whether the level being built is the deepest allowed, so nothing is expanded below it.
	 */
	public boolean isLeafLevel() {
		// maxLevel defaults to Integer.MAX_VALUE, so no level is a leaf until setDepth lowers it.
		return level >= maxLevel;
	}

	/*-------------------------------------------------------------------------------
	 * Building
	 *------------------------------------------------------------------------------*/

	/**
	 * Whether a node can be expanded into a grid: it has children.
	 */
	protected boolean isExpandable(HiViewObject node) {
		return node != null && node.hasChildren();
	}

	/**
	 * Records the node as the shell being built and returns it; null at the leaf level, where
	 * nothing lies below.
	 */
	public HiViewObject evaluateShell(LayeringBuilder hb, HiViewObject node) {
		// The state is written on hb, and the leaf test uses hb's level, not this builder's.
		hb.setShell(node);
		hb.setEvaluated(true);
		return hb.isLeafLevel() ? null : node;
	}

	/**
	 * The node to build from: the shell of the root, or further down as long as a shell holds a
	 * single child that can itself be expanded. Null when the root gives no shell.
	 */
	public HiViewObject findTop(LayeringBuilder hb, HiViewObject root) {
		// Example: root A has one child B, B has one child C with children of its own, and C has
		// two children. A, then B, then C are evaluated, and C's two children stop the loop, so C
		// is the top. A null root, or hb at a leaf level, gives null.
		HiViewObject top = root != null ? hb.evaluateShell(hb, root) : null;
		while (top != null && top.getChildCount() == 1) {
			HiViewObject only = top.getChildren().get(0);
			// In the base class the two tests agree for a non-null child. A subclass that narrows
			// isExpandable can stop the descent earlier.
			if (!only.hasChildren() || !isExpandable(only)) break;
			HiViewObject next = hb.evaluateShell(hb, only);
			// A leaf level on hb stops the descent and keeps the last shell as the top.
			if (next == null) break;
			top = next;
		}
		return top;
	}

	/**
	 * Builds the grid of the given parent cell (null for a grid at the top) from the shell, at
	 * the given level.
	 */
	public void build(Cell parent, Grid grid, HiViewObject shell, int level) {
		// The level is stored before the leaf test, so isLeafLevel reflects this call. Nested
		// calls overwrite it, and expand undoes that.
		this.level = level;
		if (!isLeafLevel()) expand(parent, grid, shell, level);
	}

	/**
	 * Expands each of the nodes into the same grid.
	 */
	public void expandAll(Grid grid, List<HiViewObject> nodes, int level) {
		// Each node gets its own new layer in the one grid, since expand adds a layer per call
		// that keeps at least one child.
		for (int i = 0; i < nodes.size(); i++)
			expand(null, grid, nodes.get(i), level);
	}

	/**
	 * Expands the shell into the grid: a new layer with a cell bound to each child (each child
	 * with children of its own, unless loose adding is on). The cells are built further down
	 * while the level allows.
	 */
	public void expand(Cell parent, Grid parentGrid, HiViewObject shell, int level) {
		// A null or childless shell adds nothing, not even an empty layer.
		if (!isExpandable(shell)) return;
		Layer layer = null;
		for (HiViewObject child : shell.getChildren()) {
			if (!looseAdding && !child.hasChildren()) continue;
			if (mapping != null && !isMapped(child)) continue;
			// The layer is created lazily, so a shell whose children are all skipped leaves no
			// empty layer behind.
			if (layer == null) layer = parentGrid.addLayer();
			Cell cell = layer.addCell();
			cell.setName(child.getName());
			// Binds the cell to the child node, keyed by the child's qualified name.
			cell.bind(child.getQualifiedName(true), child);
			// Example with depth 2: at level 0 each child gets a cell, and since 0 + 1 < 2, each
			// expandable child is built at level 1. At level 1, 1 + 1 < 2 fails, so nothing goes
			// deeper.
			if (level + 1 < maxLevel && isExpandable(child)) {
				// The nested build sets this.level to level + 1 and deeper calls change it
				// further. Restoring it makes later isLeafLevel calls see this expansion's level
				// again.
				int here = this.level;
				build(cell, cell.createChildGrid(), child, level + 1);
				this.level = here;
			}
		}
	}
}
