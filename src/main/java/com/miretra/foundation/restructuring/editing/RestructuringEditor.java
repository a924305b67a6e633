/*
 * Keeps one list of the actions that executed successfully, in application order, and splits it by
 * kind into two undo stacks. FilterDiff, UnfilterDiff and BulkFilterDiff count as filters, and
 * everything else counts as structural. The inner History, Session and Filter objects read the
 * same list through last, so their answers change as soon as apply or undo changes it.
 */
package com.miretra.foundation.restructuring.editing;

import com.miretra.foundation.restructuring.actions.BulkFilterDiff;
import com.miretra.foundation.restructuring.actions.FilterDiff;
import com.miretra.foundation.restructuring.actions.RestructuringAction;
import com.miretra.foundation.restructuring.actions.UnfilterDiff;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the restructuring actions of the levelized view and undoes them, latest first. Structural
 * actions and filters (hides, unhides) are undone separately, but neither past a later one of the
 * other kind.
 */
public class RestructuringEditor {

	/** The undo state of the editor's actions. */
	public final class History {

		/** True when there is a structural action to undo. */
		public boolean canUndo() {
			return last(false) >= 0;
		}

		/** True when there is a filter to undo. */
		public boolean hasUndoable() {
			return last(true) >= 0;
		}

		/** The filter undoLast would undo, or null. */
		public RestructuringAction peekUndoable() {
			int i = last(true);
			// Returns the latest filter even when a later structural action would make undoLast
			// refuse it.
			return i >= 0 ? applied.get(i) : null;
		}
	}

	/** The editing session: its history. */
	public final class Session {

		public History getHistory() {
			return history;
		}
	}

	/** Whether filters are in force. */
	public final class Filter {

		public boolean isFiltering() {
			// True while any recorded filter remains, not only when a filter is the latest entry.
			return last(true) >= 0;
		}
	}

	/**
	 * Only successful actions are added, always at the end, and undo only removes the entry at the
	 * end.
	 */
	private final List<RestructuringAction> applied = new ArrayList<RestructuringAction>();
	private final History history = new History();
	private final Session session = new Session();
	private final Filter filter = new Filter();

	public Session getSession() {
		return session;
	}

	public Filter getFilter() {
		return filter;
	}

	/** Applies the action; returns its error, or null when it applied and was recorded. */
	public String apply(RestructuringAction action) {
		String error = action.execute();
		if (error == null)
			applied.add(action);
		return error;
	}

	/** Undoes the latest structural action. */
	public String undo() {
		return undo(false);
	}

	/** Undoes the latest filter. */
	public String undoLast() {
		return undo(true);
	}

	private String undo(boolean filters) {
		int i = last(filters);
		if (i < 0)
			return filters ? "No filter to undo" : "No action to undo";
		// Only the very last entry can be undone: e.g. with the list [move, hide], a structural
		// undo finds move at index 0, before the last index 1, so it is refused while the hide
		// remains.
		if (i < applied.size() - 1)
			return (filters ? "An action" : "A filter") + " was applied after \"" + applied.get(i) + "\"";
		String error = applied.get(i).undo();
		if (error == null)
			applied.remove(i);
		return error;
	}

	private int last(boolean filters) {
		// Scans from the end, so it finds the latest action of the requested kind, or returns -1
		// when there is none.
		for (int i = applied.size() - 1; i >= 0; i--)
			if (isFilter(applied.get(i)) == filters)
				return i;
		return -1;
	}

	private static boolean isFilter(RestructuringAction a) {
		// The kind is decided by class alone, so any other RestructuringAction subclass counts as
		// structural.
		return a instanceof FilterDiff || a instanceof UnfilterDiff || a instanceof BulkFilterDiff;
	}
}
