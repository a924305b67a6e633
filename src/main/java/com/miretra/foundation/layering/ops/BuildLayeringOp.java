/*
 * Wraps the graph and options in a factory context when built. Applying creates a factory from
 * that context, has it populate the area cell, and makes the area the focus and target. The
 * factory is kept after the run. Subclasses can supply another factory or make the build
 * view-only, which drops the editing requirement and stops the edit counting as creating.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringFactory;
import com.miretra.foundation.layering.LayeringOptions;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.LayeringRuntime;

/**
 * Builds the layering of an area (a cell of a runtime diagram) from the item it stands for: a cell
 * for each child item, in layers by the dependencies of the graph. The area is the focus of the
 * result. A view-only build only shows the layering: it is no change to the diagram.
 */
public class BuildLayeringOp extends LayeringEdit {

	protected final LayeringRuntime runtime;
	protected final Cell area;
	/** What the factory builds from: the graph and the options. */
	protected final LayeringFactory.Context context;
	/** The factory that built the layering; it expands the cells of the result. */
	protected LayeringFactory expander;
	/** The cell the result is shown at. */
	protected Cell focusCell;

	public BuildLayeringOp(LayeringRuntime runtime, Cell area, Graph graph, LayeringOptions options) {
		this.runtime = runtime;
		this.area = area;
		this.context = new LayeringFactory.Context(graph, options);
	}

	/**
	 * Called once per apply; a subclass may return another factory that works on the same context.
	 */
	protected LayeringFactory createFactory() {
		return new LayeringFactory(context);
	}

	/** Whether the layering is only shown, not made part of the diagram. */
	protected boolean isViewOnly() {
		return false;
	}

	/** A build that changes the diagram needs a runtime that takes edits. */
	@Override
	public boolean canApply() {
		// A null area is always refused; a view-only build is allowed even where the runtime takes
		// no edits.
		return area != null && (isViewOnly() || runtime.supportsEditing());
	}

	@Override
	public boolean isCreating() {
		return !isViewOnly();
	}

	@Override
	public void applyChanges() {
		// A new factory is made on each run, so a repeated apply does not reuse the previous one.
		expander = createFactory();
		expander.populate(area);
		focusCell = area;
	}

	@Override
	public LayeringElement getTargetElement() {
		// Null until the edit has been applied.
		return focusCell;
	}

	@Override
	public Model getModel() {
		// Reads through the area's grid, so it needs a non-null area that sits in a grid.
		return area.getGrid().getOwningModel();
	}
}
