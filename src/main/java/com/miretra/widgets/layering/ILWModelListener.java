/*
 * Callback interface for what users do with diagram items. A diagram calls it on hover, on
 * selection changes, on double clicks and on rename requests, passing the diagram component and
 * raw lists of items.
 */
package com.miretra.widgets.layering;

import java.util.List;

import javax.swing.JComponent;

/**
 * Told of what the user does with the items of a layering diagram: the item under the mouse, the
 * selection, double clicks and renaming of a cell.
 */
public interface ILWModelListener {

	void diagramItemHighlighted(Object item);

	/**
	 * The list is raw, so implementations cast its elements themselves.
	 */
	void diagramItemSelected(JComponent diagram, List items);

	/**
	 * @param clickedItem        the item under the mouse
	 * @param diagramPopupRegion whether the click was in the diagram's popup region (or with Ctrl)
	 */
	void diagramItemDoubleClicked(JComponent diagram, List items, Object clickedItem, boolean diagramPopupRegion);

	/** The user asked to rename the cell. */
	void renameCell(Object cell);

}
