/*
 * A static helper that turns a matrix cell into a kind number.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.diagram.DiagramCell;

/**
 * Classifies the cells of a dependency matrix.
 */
public final class CellKinds {

	private CellKinds() {
	}

	/**
	 * The kind of a matrix cell: 0 when it is empty, else its level: 1 for a dependency against the
	 * matrix order (below the diagonal, a feedback dependency), 2 for one along it, 3 for one along
	 * it that a feedback dependency answers (the two items use each other).
	 */
	public static int kindOf(DiagramCell cell) {
		// A null cell, or one without a label, is empty whatever level it holds; otherwise the
		// level is returned as it is.
		if (cell == null || cell.getLabel() == null) {
			return 0;
		}
		return cell.getLevel();
	}
}
