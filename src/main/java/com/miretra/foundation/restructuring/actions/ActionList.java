/*
 * A list of a history's operations, copied into its own list at construction, so operations added
 * to the history later do not appear; size and count both report that list's length.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.restructuring.model.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one stored list, each a mapping from a source name to a target name.
 */
public class ActionList {

	private final List<Operation> ops = new ArrayList<Operation>();

	public ActionList() {
	}

	public ActionList(OperationHistory history) {
		for (Object op : history.getAllOps())
			ops.add((Operation) op);
	}

	public int size() {
		return ops.size();
	}

	public int count() {
		return ops.size();
	}

	public Operation get(int i) {
		return ops.get(i);
	}

	/** True when the list holds actions and none of them failed when last applied. */
	public boolean isApplicable() {
		// An empty list is never applicable; otherwise a single operation with a recorded problem
		// is enough to make it false.
		if (ops.isEmpty())
			return false;
		for (Operation op : ops)
			if (op.getProblem() != null)
				return false;
		return true;
	}

	/** The actions; with appliedOnly, those whose last application did not fail. */
	public List<Action> getActions(boolean appliedOnly) {
		// Each call wraps every operation it keeps in a new Action.
		List<Action> list = new ArrayList<Action>();
		for (Operation op : ops)
			if (!appliedOnly || op.getProblem() == null)
				list.add(new Action(op));
		return list;
	}
}
