/*
 * Extends the operation history with the calls the codemap makes on an action list. Filter is an
 * inner view over the history's hide list and index, so it changes whenever the list does; copy
 * and consolidate produce new lists by writing a history to XML and reading it back, and
 * removeObsolete ends by re-syncing the undo index.
 */
package com.miretra.foundation.restructuring.actionlist;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.util.properties.Options;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * An action list as the codemap shows it: a history of restructuring actions with its hide
 * filters, which can be copied, consolidated, cleared and rid of obsolete actions.
 */
public class ActionList extends OperationHistory {

	/** The hide filters of a list, as its edit set shows them. */
	public class Filter {

		public boolean canUndo() {
			return canUndoFilter();
		}

		public boolean canRedo() {
			return canRedoFilter();
		}

		/** The hide operations, in the order they were made. */
		public List getEdits() {
			return filters;
		}

		/** Sets the composition level the filters are shown at; null clears it. */
		public void setLevel(Integer level) {
			filterLevel = level;
		}

		public String getTitle() {
			return "Filters of " + getName() + (filterLevel != null ? " (level " + filterLevel + ")" : "");
		}

		/** Whether hide filters are in force (at least one applied and not undone). */
		public boolean isActive() {
			// filterIndex is -1 when no hide filter is applied or all are undone; clear sets it
			// back to that.
			return filterIndex > -1;
		}
	}

	private Integer filterLevel;

	private final Filter filter = new Filter();

	private final Options options = new Options();

	public ActionList(String name) {
		super(name);
	}

	public ActionList(Element e) {
		super(e);
		updateUndoIndex();
	}

	public List getActions() {
		return getAllOps();
	}

	public Filter getFilter() {
		return filter;
	}

	/** The options the restructurings of this list are built with (the auto-structure reads them). */
	public Options getOptions() {
		return options;
	}

	/** Sets which operations the list collects: one of the MODE_ constants (the project's action set mode). */
	public void setActionSetMod(int mode) {
		setListMode(mode);
	}

	/** Whether a hide filter can be undone (filtering back to the previous state). */
	public boolean canFilterToPrevious() {
		return canUndoFilter();
	}

	/** Whether an undone hide filter can be redone (filtering on to the next state). */
	public boolean canFilterToNext() {
		return canRedoFilter();
	}

	public boolean canPaste() {
		return hasPasteTarget();
	}

	/** A copy for the same view; flattened copies list folder contents as single actions. */
	@Override
	public ActionList copy(boolean flatten) {
		// The round trip through toXml and the Element constructor yields an ActionList, whatever
		// type copyInView returns.
		return new ActionList(copyInView(flatten).toXml());
	}

	/** A list rebuilt from the current state of the model's tree. */
	public ActionList consolidate(DefaultKeys model) {
		return new ActionList(consolidatedCopy(model).toXml());
	}

	/** Removes every action and hide. */
	public void clear() {
		// Operations and filters are emptied and the filter index set to -1, so the Filter reports
		// inactive and getEdits returns an empty list.
		operations.clear();
		filters.clear();
		filterIndex = -1;
		hides = null;
		reset();
	}

	/** Removes the actions that failed to apply because their items are gone. */
	public void removeObsolete() {
		// Every operation whose getProblem is non-null is dropped; the undo index is updated last
		// because the list it indexes has shrunk.
		for (Iterator it = operations.iterator(); it.hasNext();)
			if (((Operation) it.next()).getProblem() != null)
				it.remove();
		updateUndoIndex();
	}
}
