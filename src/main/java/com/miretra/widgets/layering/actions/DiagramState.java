/*
 * Ties a widget to the Grid it shows. update moves one command listener from the old diagram's
 * model to the new one and rebuilds the widget's DiagramModel. The listener then hands each later
 * command to loadDiagram on the Swing event thread.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.LayeringModel;

import edu.umd.cs.piccolo.PLayer;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.SwingUtilities;

/**
 * The diagram a widget shows, and whether the widget is locked. The widget follows the commands
 * run on the diagram: each one is handed to {@link LayeringWidget#loadDiagram}.
 */
public class DiagramState {

	/**
	 * Used when the widget has no font of its own.
	 */
	private static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	private final LayeringWidget widget;
	private final PLayer layer;
	/** The diagram shown, or null. */
	public Grid diagram = null;
	/** Whether the widget was made locked (read only). */
	public final boolean locked;

	private final LayeringListener follower;

	public DiagramState(LayeringWidget widget, Grid diagram, PLayer layer, boolean locked) {
		this.widget = widget;
		this.layer = layer;
		this.locked = locked;
		// Loading is posted to the Swing event thread, and the widget's diagram model is checked
		// when the task runs, not when the event arrives.
		this.follower = event -> SwingUtilities.invokeLater(() -> {
			if (widget.getDiagramModel() != null) widget.loadDiagram(event);
		});
		// The first call always builds, even for a null diagram, so the widget's DiagramModel must
		// already exist.
		update(diagram, true);
	}

	/**
	 * Shows the given diagram; the items are made again when it is another diagram or a new one.
	 * Returns whether the diagram changed.
	 */
	public boolean update(Grid diagram, boolean newDiag) {
		// This compares identity, not equals, so an equal but distinct Grid counts as another
		// diagram.
		boolean changed = diagram != this.diagram;
		if (changed) {
			// The old diagram stops reporting before the new one starts, so commands reach the
			// widget only from the diagram it shows.
			follow(this.diagram, false);
			follow(diagram, true);
			this.diagram = diagram;
		}
		// newDiag forces a rebuild even of the same diagram.
		if (changed || newDiag) {
			Font font = widget.getFont() != null ? widget.getFont() : DEFAULT_FONT;
			widget.getDiagramModel().build(diagram, widget.getFontMetrics(font));
			// The layer's cached full bounds are dropped, so Piccolo measures the resized items
			// again.
			layer.invalidateFullBounds();
		}
		return changed;
	}

	private void follow(Grid grid, boolean on) {
		LayeringModel model = grid != null ? grid.getModel() : null;
		// A null grid, or one without a model, has nothing to follow.
		if (model == null) return;
		if (on) model.getCommandProcessor().addLayeringListener(follower);
		else model.getCommandProcessor().removeLayeringListener(follower);
	}

	/**
	 * The size the diagram needs.
	 */
	public Dimension getPreferredSize() {
		return widget.getDiagramModel().getSize();
	}
}
