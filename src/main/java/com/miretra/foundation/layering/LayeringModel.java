/*
 * A layering diagram built on a grid, whose rows serve as its layers, with flags for enforcement,
 * locking, exclusions, strictness and status. Command running is delegated to a single
 * LayeringCommands instance, reached under three accessor names. The system comes from the
 * container, so a model without a container has none. Bulk operations walk every nested cell
 * through getCells(true) to count, collapse or reset them. Undo and redo report nothing here.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A layering diagram: a grid of layers of cells, possibly held by a runtime container.
 */
public abstract class LayeringModel extends Grid implements Layering {

	/** The layers of this model: the rows of its grid. */
	protected final List layers = rows;

	/**
	 * May be null, in which case getSystem returns null.
	 */
	private final LayeringContainer container;
	/** Whether a cell may depend only on the cells of the layer right below its own. */
	protected boolean adjacentLayersOnly = false;
	/**
	 * Returned by getTitle, getName and toString.
	 */
	protected String title = "";
	protected String description = null;
	private boolean enabled = true;
	private boolean generated = false;
	private boolean enforced = true;
	private boolean locked = false;
	/**
	 * setExcludePatterns swaps in a new ExcludeSet rather than changing this one, so an ExcludeSet
	 * obtained earlier keeps the old patterns.
	 */
	private ExcludeSet excludes = new ExcludeSet(null);
	/**
	 * One processor per model, shared by getCommandProcessor, getCommandStack and getEditManager,
	 * so listeners added through any of them hear the same commands.
	 */
	private final LayeringCommands commands = new LayeringCommands();
	/**
	 * Null until setProblems is called.
	 */
	private ProblemReport problems = null;

	protected LayeringModel(LayeringContainer container) {
		this.container = container;
	}

	/**
	 * A model is its own model.
	 */
	@java.lang.Override
	public LayeringModel getModel() {
		return this;
	}

	/**
	 * The layering that items are looked up in first: the model itself, unless a subclass
	 * belongs to a larger structure.
	 */
	public LayeringModel getRoot() {
		return this;
	}

	/**
	 * Whether the diagram is checked (an enforced diagram breaks the build on violations).
	 */
	public boolean isEnforced() {
		return enforced;
	}

	public void setEnforced(boolean enforced) {
		this.enforced = enforced;
	}

	/**
	 * A locked diagram cannot be edited.
	 */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * The comma separated patterns of the items left out of this diagram, or null.
	 */
	public String getExcludePatterns() {
		return excludes.getPatterns();
	}

	public void setExcludePatterns(String patterns) {
		this.excludes = new ExcludeSet(patterns);
	}

	/**
	 * The items left out of this diagram.
	 */
	public ExcludeSet getExcludes() {
		return excludes;
	}

	/**
	 * Whether the named item is left out of this diagram.
	 */
	public boolean isExcluded(String name) {
		return excludes.matches(name);
	}

	/**
	 * The processor that runs commands on this diagram, recording them for undo.
	 */
	public LayeringCommands getCommandProcessor() {
		return commands;
	}

	/**
	 * Same as {@link #getCommandProcessor()}: the stack the views run their edits on.
	 */
	public LayeringCommands getCommandStack() {
		return commands;
	}

	/**
	 * Same as {@link #getCommandProcessor()}: the views run their edits on it and listen to it for
	 * the edits run.
	 */
	public LayeringCommands getEditManager() {
		return commands;
	}

	/** The number of cells of the diagram, nested ones included. */
	public int getCellCount() {
		// Builds the whole nested cell list just to count it.
		return getCells(true).size();
	}

	public boolean isAdjacentLayersOnly() {
		return adjacentLayersOnly;
	}

	/**
	 * A strict diagram lets a layer use only the layer right beneath it.
	 */
	public boolean isStrict() {
		// Strictness is only another name for adjacentLayersOnly.
		return isAdjacentLayersOnly();
	}

	public void setAdjacentLayersOnly(boolean b) {
		this.adjacentLayersOnly = b;
	}

	public LayeringContainer getContainer() {
		return container;
	}

	/** Diagram i of the system this model belongs to. */
	public Model getDiagram(int i) {
		// i indexes the system's diagrams, not this model's layers.
		return getSystem().getModel(i);
	}

	public LayeringSystem getSystem() {
		return container != null ? container.getSystem() : null;
	}

	public final List getLayers() {
		// Returns a copy, so callers can change the list without touching the model's rows. The
		// layer objects themselves are shared.
		return new ArrayList(layers);
	}

	public String getName() {
		// Name and title are one value.
		return getTitle();
	}

	public void setName(String name) {
		setTitle(name);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public ProblemReport getProblems() {
		return problems;
	}

	public void setProblems(ProblemReport problems) {
		this.problems = problems;
	}

	/**
	 * Whether there are recorded commands to undo; a model that records no history has none.
	 */
	public boolean canUndo() {
		// Always false here, whatever the command processor has run.
		return false;
	}

	/**
	 * Whether there are undone commands to redo; a model that records no history has none.
	 */
	public boolean canRedo() {
		return false;
	}

	/**
	 * Whether some cell is expanded, so that collapsing changes something.
	 */
	public boolean canCollapse() {
		// Stops at the first expanded cell found at any depth.
		for (Iterator i = getCells(true).iterator(); i.hasNext();)
			if (((Cell) i.next()).isExpanded()) return true;
		return false;
	}

	/**
	 * Collapses every cell of the model.
	 */
	public void collapse() {
		for (Iterator i = getCells(true).iterator(); i.hasNext();)
			((Cell) i.next()).setExpanded(false);
	}

	/**
	 * Whether the model has cells to bring back to their initial state.
	 */
	public boolean canInitialize() {
		// Checks only that top-level rows exist, not that they hold cells.
		return getRowCount() > 0;
	}

	/**
	 * Brings every cell back to its initial state: collapsed, unchecked, in its base colour and
	 * shape.
	 */
	public void initialize() {
		// Each cell is reset to its own base colour and shape, so cells with different base values
		// stay different.
		for (Iterator i = getCells(true).iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			c.setExpanded(false);
			c.setChecked(false);
			c.setColor(c.getBaseColor());
			c.setShape(c.getBaseShape());
		}
	}

	@java.lang.Override
	public String toString() {
		return title;
	}
}
