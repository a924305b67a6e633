package com.miretra.foundation.hiView;

import com.miretra.foundation.diagram.DiagramCell;

/**
 * Classifies the cells of a dependency matrix.
 */
public final class CellKinds {

	private CellKinds() {
	}

	/**
	 * The kind of a matrix cell: 0 when it is empty, 1 for a dependency below the diagonal (its
	 * level is negative), 2 on it, 3 above it.
	 */
	public static int kindOf(DiagramCell cell) {
		if (cell == null || cell.getLabel() == null) {
			return 0;
		}
		int level = cell.getLevel();
		return level < 0 ? 1 : level == 0 ? 2 : 3;
	}
}
