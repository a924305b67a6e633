/*
 * Holds the settings of an architecture diagram view and builds the painter that applies them.
 * That painter reads the options live: its labels come from getCellLabel, and its background greys
 * out cells bound to nothing while that option is on. Showing names or details has no field of its
 * own; it is the inherited show-labels flag, so the two ways of reading it always agree. Most
 * other fields are plain flags that the view reads elsewhere.
 */
package com.miretra.widgets.layering;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.widgets.layering.view.AbstractLayeringOptions;

import java.awt.Color;

/**
 * How an architecture diagram view shows a diagram: what is drawn on the cells (their names or
 * their details, an icon), which dependencies are drawn (none, those of the selection, all, or
 * those of the cell under the mouse), whether overrides and violations are marked, whether cells
 * bound to nothing are greyed out, and whether the layers are packed tight.
 */
public class DiagramOptions extends AbstractLayeringOptions {

	/** Dependencies drawn: none, those of the selected cells, all. */
	public static final int DEPENDENCIES_NONE = 0, DEPENDENCIES_SELECTED = 1, DEPENDENCIES_ALL = 2;

	/**
	 * Defaults: overrides, violations, greying of unbound cells and the expand/collapse buttons
	 * are on; cell icons, dependency lines, hover dependencies and packing are off.
	 */
	private boolean showOverrides = true;
	private boolean showViolations = true;
	private boolean disableUnassocCells = true;
	private boolean showIconOnCell = false;
	/**
	 * Holds one of the DEPENDENCIES_ constants; the setter does not check the value.
	 */
	private int showDependencies = DEPENDENCIES_NONE;
	private boolean showDependenciesOnMouseOver = false;
	private boolean showExpandCollapseButtons = true;
	private boolean compressHorizontal = false;
	private boolean compressVertical = false;

	/**
	 * The text shown on a cell: its name, or its details (its pattern, or its name when it has
	 * none, and how many items it holds).
	 */
	public String getCellLabel(Cell cell) {
		if (isShowNameOnCell())
			return cell.getDisplayName();
		// For example, a LayoutCell with pattern text "com.x.*" and 12 items reads "com.x.* (12)",
		// while a plain Cell with no pattern shows just its display name, with no count.
		String text = cell.getPatternText() != null ? cell.getPatternText() : cell.getDisplayName();
		return cell instanceof LayoutCell ? text + " (" + ((LayoutCell) cell).getItemCount() + ")" : text;
	}

	/**
	 * Cells are drawn with the label the options give, and cells bound to no item are greyed out
	 * when {@link #isDisableUnassocCells()}.
	 */
	@Override
	public LayeringPainter createPainter() {
		// Overriding getLabel here replaces DefaultLayeringPainter's rule of empty text while
		// labels are off, so with labels off the cells show their details instead of nothing.
		return new DefaultLayeringPainter(this) {
			@Override
			public String getLabel(Cell cell) {
				return getCellLabel(cell);
			}

			@Override
			public Color getBackground(Cell cell) {
				// The base colour comes first, so dimming still fades cells that are not greyed;
				// an unbound cell gets flat light grey, which is not faded.
				Color c = super.getBackground(cell);
				// Reads the field at paint time, so toggling the option takes effect at the next
				// repaint.
				return disableUnassocCells && isUnassociated(cell) ? Color.LIGHT_GRAY : c;
			}
		};
	}

	/** A cell of a checked diagram with no item of the model and no nested cell. */
	private static boolean isUnassociated(Cell cell) {
		// A plain Cell that is not a LayoutCell never counts as unbound, and a LayoutCell with no
		// items but with nested cells keeps its colour.
		return cell instanceof LayoutCell && ((LayoutCell) cell).getItemCount() == 0 && !cell.hasChildren();
	}

	/** The view marks the selected cells. */
	public DiagramOptions() {
		// Overrides the base class default so that the selection is marked.
		setHighlightSelection(true);
	}

	public boolean isShowOverrides() {
		return showOverrides;
	}

	public void setShowOverrides(boolean showOverrides) {
		this.showOverrides = showOverrides;
	}

	public boolean isShowViolations() {
		return showViolations;
	}

	public void setShowViolations(boolean showViolations) {
		this.showViolations = showViolations;
	}

	public boolean isDisableUnassocCells() {
		return disableUnassocCells;
	}

	public void setDisableUnassocCells(boolean disableUnassocCells) {
		this.disableUnassocCells = disableUnassocCells;
	}

	/** Whether cells show their names (else their details): the labels of the view. */
	public boolean isShowNameOnCell() {
		// Delegates to the base class flag, so setShowLabels and setShowNameOnCell change the same
		// state.
		return isShowLabels();
	}

	public void setShowNameOnCell(boolean showNameOnCell) {
		setShowLabels(showNameOnCell);
	}

	/** Cells show their details exactly when they do not show their names. */
	public boolean isShowDetailsOnCell() {
		// Derived, with no field of its own, so it can never disagree with isShowNameOnCell.
		return !isShowNameOnCell();
	}

	public boolean isShowIconOnCell() {
		return showIconOnCell;
	}

	public void setShowIconOnCell(boolean showIconOnCell) {
		this.showIconOnCell = showIconOnCell;
	}

	/** One of {@link #DEPENDENCIES_NONE}, {@link #DEPENDENCIES_SELECTED}, {@link #DEPENDENCIES_ALL}. */
	public int getShowDependencies() {
		return showDependencies;
	}

	public void setShowDependencies(int showDependencies) {
		this.showDependencies = showDependencies;
	}

	public boolean isShowDependenciesOnMouseOver() {
		return showDependenciesOnMouseOver;
	}

	public void setShowDependenciesOnMouseOver(boolean showDependenciesOnMouseOver) {
		this.showDependenciesOnMouseOver = showDependenciesOnMouseOver;
	}

	public boolean isShowExpandCollapseButtons() {
		return showExpandCollapseButtons;
	}

	public void setShowExpandCollapseButtons(boolean showExpandCollapseButtons) {
		this.showExpandCollapseButtons = showExpandCollapseButtons;
	}

	public boolean isCompressHorizontal() {
		return compressHorizontal;
	}

	public void setCompressHorizontal(boolean compressHorizontal) {
		this.compressHorizontal = compressHorizontal;
	}

	public boolean isCompressVertical() {
		return compressVertical;
	}

	public void setCompressVertical(boolean compressVertical) {
		this.compressVertical = compressVertical;
	}
}
