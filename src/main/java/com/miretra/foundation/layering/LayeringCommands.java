/*
 * Runs layering events on a model. Each event is validated first. Edits are dispatched through
 * applyEdit, and other events are wrapped in prepareUpdate and fixUp when they can be undone.
 * After a command succeeds, every layering listener hears of it, and edit listeners are told about
 * edits only. Both listener lists ignore duplicate registrations.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs commands ({@link LayeringEvent}s) on a diagram. An undoable command runs between the
 * model's prepareUpdate and fixUp, so that it is recorded for undo; an edit runs through the
 * update cycle of its model's system. The listeners hear of each command that succeeded.
 */
public class LayeringCommands {

	/**
	 * A raw list of LayeringListener, each held once by equals.
	 */
	private final List listeners = new ArrayList();

	public void addLayeringListener(LayeringListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeLayeringListener(LayeringListener l) {
		listeners.remove(l);
	}

	private final List editListeners = new ArrayList();

	/** The listener is told of each edit run here that succeeded. */
	public void addListener(EditListener l) {
		if (!editListeners.contains(l)) editListeners.add(l);
	}

	public void removeListener(EditListener l) {
		editListeners.remove(l);
	}

	/**
	 * Runs the command; returns null on success, else the reason it did not run or failed.
	 */
	public String execute(LayeringEvent event) {
		// A validation error returns at once: nothing runs and no listener is told.
		String error = event.validate();
		if (error != null) return error;
		if (event instanceof LayeringEdit) {
			// applyEdit reports no error, so an edit that passed validation always counts as
			// succeeded here.
			applyEdit((LayeringEdit) event);
		} else {
			Model m = event.getModel() instanceof Model ? (Model) event.getModel() : null;
			// Only undoable events whose model is a Model are wrapped. Any other event runs
			// unwrapped.
			boolean record = m != null && event.canUndo();
			if (record) m.prepareUpdate();
			error = event.execute();
			// On failure, the error returns before fixUp and before any listener is told.
			if (error != null) return error;
			if (record) m.fixUp();
		}
		// Listeners are copied to an array first, so one that adds or removes listeners during
		// onChange does not disturb the loop. Layering listeners are told before edit listeners.
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((LayeringListener) ls[i]).onChange(event);
		if (event instanceof LayeringEdit) {
			Object[] es = editListeners.toArray();
			for (int i = 0; i < es.length; i++)
				((EditListener) es[i]).editPerformed((LayeringEdit) event);
		}
		return null;
	}

	/**
	 * Applies an edit through the editor of its model's system (which prepares the model before and
	 * fixes it up after), or by the same cycle here when the model has no system.
	 */
	static void applyEdit(LayeringEdit edit) {
		// getModel is consulted only when hasModel says there is a model.
		Model m = edit.hasModel() ? edit.getModel() : null;
		LayeringSystem system = m != null ? m.getSystem() : null;
		if (system != null) {
			system.getEditor().applyEdit(edit);
		} else {
			if (m != null) m.prepareUpdate();
			edit.applyChanges();
			// Without a system, the edit's shouldFixUp decides whether the model is fixed up after
			// its changes.
			if (m != null && edit.shouldFixUp()) m.fixUp();
		}
		// Set on both paths, after the editor or the local cycle returns.
		edit.finished = true;
	}
}
