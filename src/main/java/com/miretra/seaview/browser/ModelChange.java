package com.miretra.seaview.browser;

/**
 * A change of the model a view shows, as the views are told of it (see {@link ChangeSet}).
 */
public interface ModelChange {

	/** Whether items were added, removed or moved. */
	boolean isStructural();
}
