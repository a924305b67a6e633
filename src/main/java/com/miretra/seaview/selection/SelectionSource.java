/*
 * Lets actions ask a view for its current selection, with optional menu and tool tip wording; both
 * wordings default to null, so a view need not supply them.
 */
package com.miretra.seaview.selection;

/**
 * A view whose current selection actions (tagging, excluding) work on.
 */
public interface SelectionSource {

	/** The current selection; null or empty when nothing is selected. */
	Selection getSelection();

	/** A short name for the selection in menus; null leaves the menus their own wording. */
	default String getSelectionLabel() {
		return null;
	}

	/** A longer account of the selection, for tool tips; null when the view gives none. */
	default String getSelectionDescription() {
		return null;
	}

}
