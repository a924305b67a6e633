/*
 * Routes codemap edits through the session's current action list against the session's tree, then
 * notifies the session's listeners on success. Every list call passes NO_LAYOUT, so no layout
 * snapshots are stored. The expected failures come back as error strings rather than exceptions:
 * no list or tree, nothing to undo or redo, or the list's own error. Exceptions from the list
 * propagate.
 */
package com.miretra.foundation.restructuring.plan;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.NodePlacer;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.actionlist.ActionList;
import com.miretra.foundation.restructuring.history.PlacementSource;
import com.miretra.foundation.restructuring.session.RestructuringSession;

/**
 * Applies the codemap's restructuring tasks to the current action list of a session, and undoes
 * them.
 */
public class Restructurer {

	private final RestructuringSession session;

	/**
	 * The codemap lays itself out again after each change, so no layout is kept with the actions:
	 * stepping back and forth restores none.
	 */
	private static final PlacementSource NO_LAYOUT = new PlacementSource() {
		public NodePlacer capture(DefaultKeys keys, Object hint) {
			return null;
		}

		public boolean isEnabled() {
			return false;
		}

		public int getFrequency() {
			return 0;
		}
	};

	public Restructurer(RestructuringSession session) {
		this.session = session;
	}

	/** Applies the task and records it; returns the error, or null. */
	public String apply(Operation task) throws Exception {
		ActionList list = session.getEditSet();
		if (list == null || session.getModel() == null)
			return "No action list to record \"" + task + "\" in";
		String error = list.add(session.getModel(), task, NO_LAYOUT);
		// Listeners hear of a task only when it was recorded. The structural flag comes from the
		// task itself, while undo and redo always report a structural change.
		if (error == null)
			session.fireChanged(task.isStructural());
		return error;
	}

	/** The session whose current list the changes are recorded in. */
	public RestructuringSession getController() {
		return session;
	}

	/** Redoes the latest undone action of the current list; returns the error, or null. */
	public String redo() throws Exception {
		ActionList list = session.getEditSet();
		// canRedo is checked first, so an empty redo stack yields the message rather than a call
		// on the list.
		if (list == null || !list.canRedo())
			return "Nothing to redo";
		String error = list.redo(session.getModel(), NO_LAYOUT);
		if (error == null)
			session.fireChanged(true);
		return error;
	}

	/** Undoes the latest action of the current list; returns the error, or null. */
	public String undo() throws Exception {
		ActionList list = session.getEditSet();
		if (list == null || !list.canUndo())
			return "Nothing to undo";
		String error = list.undo(session.getModel(), NO_LAYOUT);
		if (error == null)
			session.fireChanged(true);
		return error;
	}
}
