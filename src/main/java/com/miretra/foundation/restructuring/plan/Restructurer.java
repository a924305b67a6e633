package com.miretra.foundation.restructuring.plan;

import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.actionlist.ActionList;
import com.miretra.foundation.restructuring.session.RestructuringSession;

/**
 * Applies the codemap's restructuring tasks to the current action list of a session, and undoes
 * them.
 */
public class Restructurer {

	private final RestructuringSession session;

	public Restructurer(RestructuringSession session) {
		this.session = session;
	}

	/** Applies the task and records it; returns the error, or null. */
	public String apply(Operation task) throws Exception {
		ActionList list = session.getEditSet();
		if (list == null || session.getModel() == null)
			return "No action list to record \"" + task + "\" in";
		String error = list.add(session.getModel(), task, null);
		if (error == null)
			session.fireChanged(task.isStructural());
		return error;
	}

	/** Undoes the latest action of the current list; returns the error, or null. */
	public String undo() throws Exception {
		ActionList list = session.getEditSet();
		if (list == null || !list.canUndo())
			return "Nothing to undo";
		String error = list.undo(session.getModel(), null);
		if (error == null)
			session.fireChanged(true);
		return error;
	}
}
