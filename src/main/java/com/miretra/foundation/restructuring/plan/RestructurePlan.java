/*
 * Keeps two lists: actions holds every candidate step, and pending holds the selected ones frozen
 * by apply. Changing the selection or clearing actions after apply does not change what runs.
 * runOn empties pending afterwards, so committed steps run once.
 */
package com.miretra.foundation.restructuring.plan;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.actions.RestructureAction;
import com.miretra.foundation.restructuring.history.OperationHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout steps chosen for a model. apply() commits the selected steps; they run once, on the
 * codemap of the next model built, and are recorded in its action list so they replay after.
 */
public class RestructurePlan {

	public final List<RestructureAction> actions = new ArrayList<RestructureAction>();
	private final List<RestructureAction> pending = new ArrayList<RestructureAction>();

	public void clear() {
		actions.clear();
	}

	public void addAction(RestructureAction action) {
		actions.add(action);
	}

	/** Commits the selected steps to run on the next model built. */
	public void apply() {
		// Re-applying replaces the earlier commitment rather than adding to it.
		pending.clear();
		for (RestructureAction a : actions)
			if (a.isSelected())
				pending.add(a);
	}

	public boolean hasPending() {
		return !pending.isEmpty();
	}

	/**
	 * Runs the committed steps on the tree, recording each in the history; returns the errors, one
	 * a line, or null.
	 */
	public String runOn(DefaultKeys keys, OperationHistory history) throws Exception {
		StringBuilder errors = new StringBuilder();
		for (RestructureAction a : pending) {
			// Each step's change is made against the root as earlier steps left it, and
			// history.add records it. A step's error does not stop later steps.
			String error = history.add(keys, a.createChange(keys.getRoot()), null);
			if (error != null)
				errors.append(error).append('\n');
		}
		pending.clear();
		return errors.length() > 0 ? errors.toString() : null;
	}
}
