/*
 * A static holder for the current drag action, shared by every drag and drop handler; it starts at
 * move.
 */
package com.miretra.widgets.layering.dnd;

import java.awt.dnd.DnDConstants;

/**
 * The drag action (a {@link DnDConstants} value: copy or move) of the drag in progress, as the
 * user last chose it over a diagram.
 */
public final class DragState {

	private static int action = DnDConstants.ACTION_MOVE;

	private DragState() {
	}

	public static int getAction() {
		return action;
	}

	public static void setAction(int dropAction) {
		action = dropAction;
	}
}
