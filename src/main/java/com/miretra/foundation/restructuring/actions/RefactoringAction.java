/*
 * Base of a view step. applyTo is the one entry point: it calls the subclass's perform only when
 * the action is both active and enabled, then records the outcome in applied, lastApplied and
 * problem, and may take a metric snapshot. reset clears that outcome so a set can be run again.
 * toElement writes the persistent part: type, names, the active flag and optionally the applied
 * flag.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.metrics.MetricPoint;
import com.miretra.foundation.navigatable.NavigatableItem;

import org.jdom2.Element;

/**
 * One step of an action set, applied to a view. After it applies, the metrics of the view are
 * measured and kept with it, so a chart can show how each step moved them. An action whose items
 * are gone does not apply, and its problem says why.
 */
public abstract class RefactoringAction {

	/** Off for the actions of a set that is not the active one. */
	public boolean applyEnabled = true;
	protected String description;
	protected String sourceName;
	protected String targetName;
	/**
	 * This is the user's switch and is saved in XML; applyEnabled is not written out.
	 */
	protected boolean active = true;
	protected boolean applied;
	/**
	 * applyTo sets this false on every call, so after a run only actions that applied in that run
	 * keep it true, while applied survives a skipped call.
	 */
	protected boolean lastApplied;
	protected String problem;
	/**
	 * Snapshot of the whole view after this step, taken only when an enabled analysis was passed;
	 * reset sets it back to null.
	 */
	protected MetricPoint metrics;
	protected NavigatableItem navigatableItem;

	protected RefactoringAction(String description, String sourceName, String targetName) {
		this.description = description;
		this.sourceName = sourceName;
		this.targetName = targetName;
	}

	/** The element type written to XML and read back by ActionFactory.fromElement. */
	protected abstract String getType();

	/** Changes the view; returns an error message, or null. */
	protected abstract String perform(ImageRequest view);

	/**
	 * Applies the action when it is active and enabled; with an analysis, then measures the view.
	 * Returns the error, or null.
	 */
	public final String applyTo(ImageRequest view, Analysis analysis) {
		// Cleared before the guard so that a skipped action does not keep the mark from an earlier
		// run.
		lastApplied = false;
		if (!active || !applyEnabled)
			return null;
		// problem is overwritten on each call, and a null result counts as success.
		problem = perform(view);
		applied = problem == null;
		lastApplied = applied;
		// Failed steps are not measured, so their metrics stay as they were, which is null after
		// reset.
		if (applied && analysis != null && analysis.isEnabled())
			metrics = analysis.measure(view, null, true);
		return problem;
	}

	public String getDescription() {
		return description;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getTargetName() {
		return targetName;
	}

	public NavigatableItem getNavigatableItem() {
		return navigatableItem;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isApplied() {
		return applied;
	}

	/** True when the last application of its set applied this action. */
	public boolean wasLastApplied() {
		return lastApplied;
	}

	/** The metrics measured after the action applied, or null. */
	public MetricPoint getMetrics() {
		return metrics;
	}

	/** Clears the state of a previous application. */
	public void reset() {
		applied = false;
		lastApplied = false;
		problem = null;
		metrics = null;
	}

	/** With preconditions, also whether the action applied when last run. */
	public Element toElement(boolean includePreconditions) {
		Element e = new Element("action");
		e.setAttribute("type", getType());
		e.setAttribute("description", description);
		if (sourceName != null)
			e.setAttribute("source", sourceName);
		if (targetName != null)
			e.setAttribute("target", targetName);
		e.setAttribute("active", Boolean.toString(active));
		// applied is written only on request; ActionSet passes the flag through for every action
		// of the set.
		if (includePreconditions)
			e.setAttribute("applied", Boolean.toString(applied));
		return e;
	}

	@Override
	public String toString() {
		return description;
	}
}
