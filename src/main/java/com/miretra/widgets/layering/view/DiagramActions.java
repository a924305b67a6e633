/*
 * Builds every action handler of a diagram view once, in the constructor, each from a label, an
 * optional icon and a small piece of work, and then keeps their enabled state in step with the
 * cells picked. The tool bar and popup actions read the list of selected cells, which only
 * updateSelection fills, and act on the view's diagram, its camera or its cells. After changing
 * cells in place they call changed, which reloads the view and refreshes the scroll pane. The
 * option handlers write into the view's DiagramOptions and repaint, and those that affect the
 * layout also lay the diagram out again.
 */
package com.miretra.widgets.layering.view;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.ColorPalette;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.edits.ExpandEdit;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.layering.DiagramOptions;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * The actions of an architecture diagram view: its tool bar (fit, collapse, refresh, zoom in and
 * out), the items of its popup menu (expanding and collapsing cells, hiding and showing them,
 * selecting, colouring, copying their names, their properties) and its viewing options. The
 * actions on cells are enabled by the selection ({@link #updateSelection}).
 */
public class DiagramActions {

	private final DiagramView view;
	private final DiagramScrollPane pane;
	private final ActionFactory factory;
	private final Random random = new Random();

	/** The cells selected, as last told. */
	private final List<Cell> selected = new ArrayList<Cell>();

	// tool bar
	public final ActionHandler firstToolBarAction;
	public final ActionHandler secondToolBarAction;
	public final ActionHandler thirdToolBarAction;
	public final ActionHandler fourthToolBarAction;
	public final ActionHandler fifthToolBarAction;

	// popup menu
	public final ActionHandler physicallyCollapse;
	public final ActionHandler physicallyCollapseAllButSelected;
	public final ActionHandler thirdGroupFirstAction;
	public final ActionHandler thirdGroupThirdAction;
	public final ActionHandler thirdGroupFourthAction;
	public final ActionHandler fourthGroupFirstAction;
	public final ActionHandler fourthGroupSecondAction;
	public final ActionHandler fifthGroupFirstAction;
	public final ActionHandler fifthGroupSecondAction;
	public final ActionHandler sixthGroupFirstAction;
	public final ActionHandler sixthGroupSecondAction;
	public final ActionHandler seventhGroupAction;
	public final ActionHandler lastGroupAction;

	// viewing options
	public final ActionHandler showIconOnCell;
	public final ActionHandler compressHorizontal;
	public final ActionHandler compressVertical;
	public final ActionHandler showNameOnCell;
	public final ActionHandler showDetailsOnCell;
	public final ActionHandler showOverrides;
	public final ActionHandler showViolations;
	public final ActionHandler disableUnassocCells;
	public final ActionHandler showDependenciesNone;
	public final ActionHandler showDependenciesSelected;
	public final ActionHandler showDependenciesAll;
	public final ActionHandler showDependenciesOnMouseOver;
	public final ActionHandler showAllDependencies;

	public DiagramActions(DiagramView view, DiagramScrollPane pane, ActionFactory factory) {
		this.view = view;
		this.pane = pane;
		this.factory = factory;
		// The option lambdas below write into this object, which is the one the view returns from
		// getOptions, so a change shows on the view's next repaint or layout.
		DiagramOptions o = view.getOptions();

		// Fit lays the diagram out with animation and brings the whole of it into view.
		firstToolBarAction = action("Fit to window", "zoom-fit.gif", () -> view.relayout(true, true));
		// Collapse here and Expand in the popup run the same ExpandEdit on the one selected cell;
		// updateSelection enables each only when ExpandEdit reports its own state for that cell.
		secondToolBarAction = action("Collapse", "collapse.gif", () -> runExpandEdit());
		thirdToolBarAction = action("Refresh", "refresh.gif", () -> changed());
		// The two factors are reciprocal: zooming in and then out gives 1.25 × 0.8 = 1, the scale
		// the view started from.
		fourthToolBarAction = action("Zoom in", "zoom-in.gif", () -> zoom(1.25));
		fifthToolBarAction = action("Zoom out", "zoom-out.gif", () -> zoom(0.8));

		physicallyCollapse = action("Physically collapse", null, () -> {
			// Takes the first selected cell; this action is enabled only when exactly one cell is
			// selected and it has children.
			removeNested(selected.get(0));
			changed();
		});
		physicallyCollapseAllButSelected = action("Physically collapse all but selected", null, () -> {
			// Iterates the copy made by cells(), so removing children from the model does not
			// disturb the loop; a cell that is selected or holds a selected cell keeps its
			// children, so the selection stays in the diagram.
			for (Cell c : cells())
				if (c.hasChildren() && !holdsSelected(c))
					removeNested(c);
			changed();
		});
		thirdGroupFirstAction = action("Expand", null, () -> runExpandEdit());
		thirdGroupThirdAction = action("Expand all", null, () -> setAllExpanded(true));
		thirdGroupFourthAction = action("Collapse all", null, () -> setAllExpanded(false));
		fourthGroupFirstAction = action("Hide", null, () -> {
			// Hidden cells stay in the model; Show hidden cells clears the flag on every cell of
			// the model again.
			for (Cell c : selected)
				c.setHidden(true);
			changed();
		});
		fourthGroupSecondAction = action("Show hidden cells", null, () -> {
			for (Cell c : cells())
				c.setHidden(false);
			changed();
		});
		fifthGroupFirstAction = action("Select all", null, () -> view.selectAll());
		fifthGroupSecondAction = action("Select none", null, () -> view.selectNone());
		sixthGroupFirstAction = action("Random colors", null, () -> {
			// nextInt(50) gives 0 to 49, so the palette index runs from 1 to 50; each selected
			// cell draws its own, so two cells may get the same colour. Colours only need a
			// repaint, not a new layout.
			for (Cell c : selected)
				c.setColor(ColorPalette.getColor(1 + random.nextInt(50)));
			view.repaint();
		});
		sixthGroupSecondAction = action("Reset colors", null, () -> {
			// Like Random colors, this only repaints the view.
			for (Cell c : selected)
				c.setColor(null);
			view.repaint();
		});
		seventhGroupAction = action("Copy names", "copy.gif", () -> {
			StringBuilder names = new StringBuilder();
			// Names are joined with a newline and none before the first: cells named A and B give
			// "A\nB". The clipboard owner is null, so nothing is told when other contents replace
			// these.
			for (Cell c : selected)
				names.append(names.length() > 0 ? "\n" : "").append(c.getDisplayName());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(names.toString()), null);
		});
		lastGroupAction = action("Properties...", null, () -> {
			// Enabled only with exactly one selected cell, so get(0) is that cell; the dialog is
			// titled with its display name.
			Cell c = selected.get(0);
			JOptionPane.showMessageDialog(view, properties(c), c.getDisplayName(), JOptionPane.INFORMATION_MESSAGE);
		});

		// Options that only change drawing repaint; those made by layoutOption also lay the
		// diagram out again, and the choice entries set the dependency mode only when checked.
		showIconOnCell = option("Show icon on cells", on -> o.setShowIconOnCell(on));
		compressHorizontal = layoutOption("Compress horizontally", on -> o.setCompressHorizontal(on));
		compressVertical = layoutOption("Compress vertically", on -> o.setCompressVertical(on));
		showNameOnCell = layoutOption("Show names on cells", on -> o.setShowNameOnCell(on));
		showDetailsOnCell = layoutOption("Show details on cells", on -> o.setShowNameOnCell(!on));
		showOverrides = option("Show overrides", on -> o.setShowOverrides(on));
		showViolations = option("Show violations", on -> o.setShowViolations(on));
		disableUnassocCells = option("Gray out cells with no items", on -> o.setDisableUnassocCells(on));
		showDependenciesNone = choice("No dependencies", DiagramOptions.DEPENDENCIES_NONE);
		showDependenciesSelected = choice("Dependencies of the selection", DiagramOptions.DEPENDENCIES_SELECTED);
		showDependenciesAll = choice("All dependencies", DiagramOptions.DEPENDENCIES_ALL);
		showDependenciesOnMouseOver = option("Dependencies under the mouse", on -> o.setShowDependenciesOnMouseOver(on));
		// Checked sets all dependencies and unchecked none, replacing whichever mode the choice
		// entries set.
		showAllDependencies = option("Show all dependencies",
				on -> o.setShowDependencies(on ? DiagramOptions.DEPENDENCIES_ALL : DiagramOptions.DEPENDENCIES_NONE));

		// Must run after every handler field is assigned, since it touches them all; with nothing
		// selected it starts the cell actions disabled.
		updateSelection(null);
	}

	/**
	 * Enables the actions for the selection (null for none): those on one cell when exactly one
	 * cell is selected, those on cells when some are, the others while a diagram is shown.
	 */
	public void updateSelection(LayeringElement[] items) {
		selected.clear();
		// Elements that are not cells are dropped, so a selection made only of such elements
		// counts as empty.
		if (items != null)
			for (LayeringElement e : items)
				if (e instanceof Cell)
					selected.add((Cell) e);
		// Without a diagram nothing below is enabled, even with cells selected.
		boolean shown = view.getDiagram() != null;
		boolean one = shown && selected.size() == 1;
		boolean some = shown && !selected.isEmpty();
		// The expansion state is asked for only with a single selected cell; with none or several
		// it is ExpandEdit.NO_EXPANSION.
		String expansion = one ? ExpandEdit.getExpansion(selected.get(0), null) : ExpandEdit.NO_EXPANSION;

		// These actions need a diagram shown but no selection.
		for (ActionHandler h : new ActionHandler[] { firstToolBarAction, thirdToolBarAction, fourthToolBarAction,
				fifthToolBarAction, physicallyCollapseAllButSelected, thirdGroupThirdAction, thirdGroupFourthAction,
				fourthGroupSecondAction, fifthGroupFirstAction, fifthGroupSecondAction })
			h.setActionEnabled(shown);
		// Expand and Collapse each depend on the state ExpandEdit reports for the single selected
		// cell.
		thirdGroupFirstAction.setActionEnabled(ExpandEdit.EXPANSION.equals(expansion));
		secondToolBarAction.setActionEnabled(ExpandEdit.COLLAPSE.equals(expansion));
		physicallyCollapse.setActionEnabled(one && selected.get(0).hasChildren());
		lastGroupAction.setActionEnabled(one);
		// These act on each selected cell, so they need at least one.
		for (ActionHandler h : new ActionHandler[] { fourthGroupFirstAction, sixthGroupFirstAction,
				sixthGroupSecondAction, seventhGroupAction })
			h.setActionEnabled(some);
	}

	/** Runs an expand edit on the selected cell through the diagram's edit manager. */
	private void runExpandEdit() {
		// Needs a diagram and one selected cell; both hold whenever Expand or Collapse is enabled,
		// since updateSelection asks ExpandEdit only in that case.
		RuntimeDiagram d = view.getDiagram();
		d.getEditManager().execute(new ExpandEdit(d, selected.get(0)));
	}

	private void setAllExpanded(boolean expanded) {
		// Only cells with children are switched; the others keep their flag.
		for (Cell c : cells())
			if (c.hasChildren())
				c.setExpanded(expanded);
		changed();
	}

	/** Takes the cells made inside the cell away, and closes it. */
	private static void removeNested(Cell cell) {
		// Leaves the cell with no children and not expanded; the view is not updated here, so
		// callers call changed afterwards.
		cell.removeChildren();
		cell.setExpanded(false);
	}

	private boolean holdsSelected(Cell c) {
		// True when c is a selected cell or contains one: with B selected and A containing B, both
		// A and B hold the selection.
		for (Cell s : selected)
			if (s == c || c.contains(s))
				return true;
		return false;
	}

	private List<Cell> cells() {
		// A fresh list of the model's cells, empty when no model is shown, so callers may change
		// cells while iterating it.
		List<Cell> cells = new ArrayList<Cell>();
		Grid model = view.getModel();
		if (model != null)
			for (Iterator i = model.getCells(true).iterator(); i.hasNext();)
				cells.add((Cell) i.next());
		return cells;
	}

	private void zoom(double factor) {
		// Scales about the centre of the visible bounds, so the point in the middle of the view
		// stays where it is.
		view.getCamera().scaleViewAboutPoint(factor, view.getCamera().getViewBounds().getCenterX(),
				view.getCamera().getViewBounds().getCenterY());
	}

	/** The diagram was changed in place: the view shows it anew. */
	private void changed() {
		// The reload keeps the selected cells still in the model; the pane is refreshed after it,
		// so the pane and its overview show the new layout.
		view.reload(true);
		pane.refresh();
	}

	private static String properties(Cell c) {
		// The name line and the last two lines always appear; the pattern only when not null, the
		// description only when not empty. A collapsed cell with 3 children and neither gives
		// three lines: its name, "Cells inside: 3" and "Expanded: no".
		StringBuilder sb = new StringBuilder("Name: ").append(c.getDisplayName());
		if (c.getPatternText() != null)
			sb.append("\nPattern: ").append(c.getPatternText());
		if (c.getDescription() != null && c.getDescription().length() > 0)
			sb.append("\nDescription: ").append(c.getDescription());
		sb.append("\nCells inside: ").append(c.getChildCount());
		sb.append("\nExpanded: ").append(c.isExpanded() ? "yes" : "no");
		return sb.toString();
	}

	private ActionHandler action(String label, String icon, final Runnable work) {
		// The handler's model comes from the factory; perform ignores the Action and just runs the
		// work.
		return new ActionHandler(factory.createModel(label, icon)) {
			@Override
			public void perform(Action action) {
				work.run();
			}
		};
	}

	/** An option switched by a check box or radio item: it takes the item's state. */
	private ActionHandler option(String label, final Consumer<Boolean> set) {
		return new ActionHandler(factory.createModel(label)) {
			@Override
			public void perform(Action action) {
				// Called without an event, the option is always switched on.
				set.accept(Boolean.TRUE);
				view.repaint();
			}

			@Override
			public void performWithEvent(Action action, ActionEvent event) {
				// A source that is not a button counts as checked; a check box or radio item
				// passes its own selected state, so unchecking a check box turns the option off.
				set.accept(!(event.getSource() instanceof AbstractButton) || ((AbstractButton) event.getSource()).isSelected());
				view.repaint();
			}
		};
	}

	/** An option that changes the layout: the diagram is laid out again. */
	private ActionHandler layoutOption(String label, final Consumer<Boolean> set) {
		return option(label, on -> {
			// The option is stored before the relayout, which reads it; no animation and no fit,
			// so the view keeps its place.
			set.accept(on);
			view.relayout(false, false);
		});
	}

	/** One of the exclusive choices of which dependencies are drawn. */
	private ActionHandler choice(String label, final int dependencies) {
		return option(label, on -> {
			// Only a checked entry sets the mode; an unchecked one leaves it as it is.
			if (on)
				view.getOptions().setShowDependencies(dependencies);
		});
	}
}
