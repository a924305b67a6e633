package com.miretra.seaview.selection;

/**
 * A view whose current selection actions (tagging, excluding) work on.
 */
public interface SelectionSource {

	/** The current selection; null or empty when nothing is selected. */
	Selection getSelection();

}
