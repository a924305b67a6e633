/*
 * Base of layering commands. Subclasses supply execute and getModel and override default flags
 * that tell the command runner and views how to treat them. Many predicates are derived from a few
 * others, so overriding validate, isBulk, modifiesModel, isFilter or isUnfilter changes several
 * answers at once. The three node lists are created once per event and returned live, so callers
 * fill them in place. The delete hooks give subclasses shared removal steps.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A command on a {@link LayeringModel}: {@link #validate()} says whether it can run,
 * {@link #execute()} runs it and returns null on success or an error message.
 */
public abstract class LayeringEvent {

	/**
	 * Returned live by getExpansions and getSelections. Callers add to these lists directly, and
	 * the event never clears them.
	 */
	private final ArrayList<HiViewObject> expansions = new ArrayList<HiViewObject>();
	private final ArrayList<HiViewObject> selections = new ArrayList<HiViewObject>();

	/**
	 * Returned live by both getAffectedNodes and getNodes.
	 */
	private final ArrayList<HiViewObject> affectedNodes = new ArrayList<HiViewObject>();

	/** Set by {@link #execute()} when the event failed. */
	protected boolean failed = false;

	/** Set by whoever applied the event, once it ran without a problem. */
	protected boolean applied = false;

	/**
	 * Returns null when the event can run, else the reason it cannot. By default it can.
	 */
	public String validate() {
		return null;
	}

	/**
	 * Runs the event; returns null on success, else an error message.
	 */
	public abstract String execute();

	public abstract LayeringModel getModel();

	/**
	 * The diagram the event changes: its model.
	 */
	public LayeringModel getDiagram() {
		// Forwards to getModel, so subclasses implement only getModel.
		return getModel();
	}

	/**
	 * Null when the event can run, else the reason it cannot (the same as {@link #validate()}).
	 */
	public String getError() {
		// getError, isEnabled and isApplicable each call validate again, so an override runs once
		// for every such query.
		return validate();
	}

	/**
	 * Whether the event changes the structure of the diagram (its cells and layers), so that a view
	 * of it must be rebuilt. By default it does.
	 */
	public boolean isStructural() {
		return true;
	}

	/**
	 * Whether a view rebuilt after the event keeps its selection. By default it does.
	 */
	public boolean keepSelections() {
		return true;
	}

	/**
	 * Whether a view rebuilt after the event centers the diagram. By default it does not.
	 */
	public boolean centerDiagram() {
		return false;
	}

	/**
	 * Whether the event can be undone. By default it cannot.
	 */
	public boolean canUndo() {
		// LayeringCommands wraps an event in prepareUpdate and fixUp only when this returns true
		// and its model is a Model.
		return false;
	}

	public boolean isEnabled() {
		// Enabled exactly when validate returns null. LayeringCommands.execute calls validate
		// itself, not this method.
		return validate() == null;
	}

	/**
	 * Whether the event is shown to the user (in menus and history).
	 */
	public boolean isVisible() {
		return true;
	}

	/**
	 * The object the event is about, if any.
	 */
	public LayeredObject getTarget() {
		return null;
	}

	/**
	 * Whether the event expands or collapses cells.
	 */
	public boolean isExpandable() {
		return false;
	}

	/**
	 * Whether the event hides (filters out) model items.
	 */
	public boolean isFilter() {
		return false;
	}

	/**
	 * Whether the event shows model items hidden before.
	 */
	public boolean isUnfilter() {
		return false;
	}

	/**
	 * Whether the event changes the model under the diagram (not only the diagram).
	 */
	public boolean modifiesModel() {
		return false;
	}

	/**
	 * Whether the event works on many items at once.
	 */
	public boolean isBulk() {
		return false;
	}

	/**
	 * Whether the event applies in the current state.
	 */
	public boolean isApplicable() {
		// Defaults to isEnabled, so by default it also follows validate.
		return isEnabled();
	}

	/**
	 * The single object the event is about, if any.
	 */
	public LayeredObject getSubject() {
		// Forwards to getTarget, so overriding getTarget covers both.
		return getTarget();
	}

	/**
	 * Whether the result of the last {@link #execute()} can be used.
	 */
	public boolean hasValidResult() {
		// Reads failed, which only subclasses set. A fresh event reports a valid result even
		// before it runs.
		return !failed;
	}

	/**
	 * The model nodes the event changed, filled in by {@link #execute()}.
	 */
	public ArrayList<HiViewObject> getAffectedNodes() {
		return affectedNodes;
	}

	/**
	 * Nodes whose cells must come out expanded when the model is rebuilt after this event.
	 */
	public ArrayList<HiViewObject> getExpansions() {
		return expansions;
	}

	/**
	 * Nodes whose cells must come out selected when the model is rebuilt after this event.
	 */
	public ArrayList<HiViewObject> getSelections() {
		return selections;
	}

	/**
	 * Whether the model must be recalculated (levelized again) after this event.
	 */
	public boolean requiresRecalc() {
		return true;
	}

	/**
	 * Whether a rebuild after this event keeps the cells already made.
	 */
	public boolean retainsCells() {
		return true;
	}

	public boolean isApplied() {
		return applied;
	}

	public void setApplied(boolean applied) {
		// LayeringCommands.execute leaves this flag untouched, so whatever applies the event has
		// to set it.
		this.applied = applied;
	}

	/**
	 * Whether the event takes long enough to be run in a background job: a bulk event does.
	 */
	public boolean isLongRunning() {
		// Example: an event whose isBulk returns true is long running unless this method is
		// overridden too.
		return isBulk();
	}

	/**
	 * Whether the event hides or shows model items.
	 */
	public boolean isFiltering() {
		// True when either isFilter or isUnfilter is overridden to return true.
		return isFilter() || isUnfilter();
	}

	/**
	 * Whether the event needs an active set of actions to record its change of the model in.
	 */
	public boolean requiresActiveSet() {
		// requiresActiveSet and changesModel both follow modifiesModel unless they are overridden
		// on their own.
		return modifiesModel();
	}

	public boolean changesModel() {
		return modifiesModel();
	}

	/**
	 * The model nodes the event is about: those it changed.
	 */
	public ArrayList<HiViewObject> getNodes() {
		return getAffectedNodes();
	}

	/**
	 * Element-by-element delete hook of an event that deletes diagram elements: takes the cell out
	 * of its row, and the row, left empty, out of its grid.
	 */
	protected void deleteElement(Cell element) {
		// The row is taken first, so it is still at hand for the removal steps that follow.
		Row row = element.getRow();
		element.detach();
		row.removeCell(element);
		// Example: removing the only cell of a row leaves a count of 0, so the row leaves its
		// grid. A row that still has cells stays.
		if (row.getCellCount() == 0) row.getGrid().removeRow(row);
	}

	/**
	 * Element-by-element delete hook for a dependency: drops the association its source cell holds
	 * to its target.
	 */
	protected void deleteDependency(Dependency dependency) {
		// Does nothing when the source holds no association to the target, and drops only that one
		// association.
		Association a = dependency.getSource().findAssociationTo(dependency.getTarget());
		if (a != null) dependency.getSource().removeAssociation(a);
	}
}
