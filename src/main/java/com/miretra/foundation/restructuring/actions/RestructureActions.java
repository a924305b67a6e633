/*
 * Factories that pair each StructureChange kind constant with the meaning of RestructureAction's
 * full flag: deep clustering for AUTO, flattening to items for FLATTEN, and always false for TIDY.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.restructuring.StructureChange;

/**
 * The layout steps a new project can start from.
 */
public final class RestructureActions {

	private RestructureActions() {
	}

	/** Groups the items into clusters by name; recursively when deep. */
	public static RestructureAction suggestClusters(boolean deep) {
		return new RestructureAction(StructureChange.AUTO, deep);
	}

	/** Lifts the leaf folders to the top, or with toItems every item. */
	public static RestructureAction flatten(boolean toItems) {
		return new RestructureAction(StructureChange.FLATTEN, toItems);
	}

	/** Hides the empty folders. */
	public static RestructureAction tidy() {
		// TIDY has no variant, so full is fixed at false.
		return new RestructureAction(StructureChange.TIDY, false);
	}
}
