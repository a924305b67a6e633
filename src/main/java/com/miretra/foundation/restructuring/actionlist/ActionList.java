package com.miretra.foundation.restructuring.actionlist;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.history.OperationHistory;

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

		public String getTitle() {
			return "Filters of " + getName();
		}
	}

	private final Filter filter = new Filter();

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

	public boolean canPaste() {
		return hasPasteTarget();
	}

	/** A copy for the same view; flattened copies list folder contents as single actions. */
	@Override
	public ActionList copy(boolean flatten) {
		return new ActionList(copyInView(flatten).toXml());
	}

	/** A list rebuilt from the current state of the model's tree. */
	public ActionList consolidate(DefaultKeys model) {
		return new ActionList(consolidatedCopy(model).toXml());
	}

	/** Removes every action and hide. */
	public void clear() {
		operations.clear();
		filters.clear();
		filterIndex = -1;
		hides = null;
		reset();
	}

	/** Removes the actions that failed to apply because their items are gone. */
	public void removeObsolete() {
		for (Iterator it = operations.iterator(); it.hasNext();)
			if (((Operation) it.next()).getProblem() != null)
				it.remove();
		updateUndoIndex();
	}
}
