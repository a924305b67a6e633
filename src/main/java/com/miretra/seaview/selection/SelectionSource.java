package com.miretra.seaview.selection;

/**
 * A view whose current selection actions (tagging, excluding) work on.
 */
public interface SelectionSource extends com.miretra.seaview.tagging.TagSource {

	/** The current selection; null or empty when nothing is selected. */
	Selection getSelection();

	/** What tag actions work on: the items selected now; null when nothing is selected. */
	@Override
	default com.miretra.seaview.tagging.TagSpec getSpec() {
		Selection selection = getSelection();
		return selection == null || selection.isEmpty() ? null : new com.miretra.seaview.tagging.TagSpec(selection.getItems());
	}

	/**
	 * A plain selection source tells nobody of its changes: the selection is read when a tag
	 * action runs. Sources that do tell override this.
	 */
	@Override
	default void addListener(com.miretra.seaview.browser.interaces.TagSourceListener listener) {
	}

}
