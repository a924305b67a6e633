/*
 * A marker object for pattern editing mode, with a display name given by toString.
 */
package com.miretra.widgets.layering.actions;

/**
 * The mode of a diagram view in which cell patterns are edited; in it an override can be created
 * by picking its source and target cells.
 */
public class PatternMode {

	@Override
	public String toString() {
		return "Pattern mode";
	}
}
