/*
 * A collection of action-list histories whose newHistory hook builds each new list as an
 * ActionList, and whose getActionList returns the current one typed as ActionList.
 */
package com.miretra.foundation.restructuring.actionlist;

import com.miretra.foundation.restructuring.history.OperationHistoryCollection;

/**
 * The action lists of a project, one of them current (the one the codemap edits).
 */
public class ActionListManager extends OperationHistoryCollection<ActionList> {

	@Override
	protected ActionList newHistory(String name) {
		return new ActionList(name);
	}

	/** The current list. */
	public ActionList getActionList() {
		return getCurrent();
	}
}
