/*
 * Attaches itself to a widget and starts the widget's live layout task. It turns expand and
 * collapse requests on container figures into commands run through the owning model's command
 * processor. That way every listener of that processor sees the change, not only the view that was
 * clicked.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.Model;

/**
 * Controls a diagram widget: runs its live layout.
 */
public class LayeringController {

	/** The live layout of the widget, or null. */
	public LayoutTask layoutTask = null;

	/**
	 * Becomes the controller of the widget and starts its live layout, stepping at the given delay
	 * (in milliseconds).
	 */
	public LayeringController(LayeringWidget widget, int layoutDelay) {
		widget.setController(this);
		// The task starts right away, stepping at the given delay in milliseconds.
		layoutTask = new LayoutTask(widget, layoutDelay);
		layoutTask.start();
	}

	/**
	 * Expands or collapses the cell of the figure (collapsing closes the cells nested in it too),
	 * as a command on its diagram, so that the views of the diagram follow.
	 */
	public void setExpanded(ContainerFigure figure, boolean expanded) {
		Cell cell = figure.getCell();
		// No command runs when the cell is already in the requested state.
		if (cell.isExpanded() == expanded) return;
		Model model = cell.getRow().getGrid().getOwningModel();
		// The model is reached through the cell's row and grid, so the figure's cell must belong
		// to a grid.
		model.getCommandProcessor().execute(new Expansion(model, cell, expanded));
	}

	/** Sets the expansion of one cell; it only changes what is shown, so it is not undone. */
	private static class Expansion extends LayeringEvent {

		private final Model model;
		private final Cell cell;
		private final boolean expanded;

		Expansion(Model model, Cell cell, boolean expanded) {
			this.model = model;
			this.cell = cell;
			this.expanded = expanded;
		}

		@Override
		public String execute() {
			// Expanding sets only this cell's flag; collapsing calls collapse rather than
			// setExpanded(false).
			if (expanded) cell.setExpanded(true);
			else cell.collapse();
			// Always null, since nothing here reports a failure.
			return null;
		}

		@Override
		public Model getModel() {
			return model;
		}

		@Override
		public boolean isExpandable() {
			return true;
		}
	}
}
