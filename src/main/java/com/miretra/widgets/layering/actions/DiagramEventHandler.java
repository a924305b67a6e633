/*
 * Turns Piccolo mouse events into calls on the diagram model. Each handler finds the item at the
 * event's canvas position, and the model holds the highlight, selection and drop target that
 * painting later reads. Only elements that are LayeringControlI can be selected; a plain click
 * anywhere else clears the selection. The popup builder passed in is not kept.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.LayeringControlI;
import com.miretra.widgets.WorkPanel;
import com.miretra.widgets.popup.PopupMenuBuilder;

import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Handles the mouse on a diagram widget: a click selects the item under it (shift-click adds or
 * removes it), a double click is told to the model's listeners, the item under the mouse is
 * highlighted and named in the work panel's status line, and a drag shows where it would drop.
 * Popup menus are left to the widget's popup handler.
 */
public class DiagramEventHandler extends PBasicInputEventHandler {

	protected final DiagramModel model;
	protected final WorkPanel workPanel;

	public DiagramEventHandler(DiagramModel model, PopupMenuBuilder pmbuilder, WorkPanel workPanel) {
		this.model = model;
		this.workPanel = workPanel;
	}

	private DiagramItem itemAt(PInputEvent e) {
		Point2D p = e.getCanvasPosition();
		// Canvas coordinates are cut to whole numbers, dropping any fraction.
		return model.itemAt((int) p.getX(), (int) p.getY());
	}

	@Override
	public void mouseMoved(PInputEvent e) {
		DiagramItem item = itemAt(e);
		// Acts only when the item changes, so moving within one item does not repeat the highlight
		// and status updates.
		if (item != model.getHighlighted()) {
			model.highlight(item);
			// Moving off every item sets the status to null.
			if (workPanel != null) workPanel.setStatus(item != null ? item.toString() : null);
		}
	}

	@Override
	public void mousePressed(PInputEvent e) {
		// A popup press leaves the selection as it is.
		if (e.isPopupTrigger()) return;
		DiagramItem item = itemAt(e);
		Object element = item != null ? item.getElement() : null;
		if (!(element instanceof LayeringControlI)) {
			// A plain click on empty space, or on an item whose element is not a control, clears
			// the selection; a shift-click there keeps it.
			if (!e.isShiftDown()) model.select((LayeringControlI[]) null, true, true, false);
			return;
		}
		LayeringControlI[] picked = { (LayeringControlI) element };
		if (e.isShiftDown()) {
			// Shift toggles the picked control: removed when it is already selected, added
			// otherwise.
			if (model.isSelected(picked)) model.deselect(picked[0]);
			else model.select(picked, true, false, true);
		} else {
			model.select(picked, true, true, true);
		}
	}

	@Override
	public void mouseClicked(PInputEvent e) {
		// Acts only on the second click: single clicks and a third click are ignored.
		if (e.getClickCount() != 2) return;
		DiagramItem item = itemAt(e);
		// The second argument is true exactly when no item is under the mouse.
		model.fireDoubleClicked(item, item == null);
	}

	/**
	 * Marks the item a drag at the given point (in canvas coordinates) would drop on.
	 */
	public void showDropTarget(Point p) {
		// A point over no item sets the drop target to null.
		model.setDropTarget(model.itemAt(p.x, p.y));
	}
}
