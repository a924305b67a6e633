/*
 * An ordered list of RefactoringAction objects with set-level flags and two metric snapshots.
 * applyTo resets every action, runs the active ones in list order through
 * RefactoringAction.applyTo, and takes metrics before and after the run. The report methods then
 * read each action's applied, lastApplied and metrics to build text lines. toElement and the
 * Element constructor write and read the set as XML, leaving each action to its own toElement and
 * to ActionFactory.fromElement.
 */
package com.miretra.foundation.restructuring.chart;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.hiView.ReportOptions;
import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.metrics.MetricPoint;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.RefactoringAction;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.ProgressTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A named list of refactoring actions made for one model. Applying it to a view runs its active
 * actions in order and measures the view before and after; actions that no longer apply are
 * reported, not applied.
 */
public class ActionSet {

	protected String name;
	/** The model the set was made for; null for a set that belongs to none. */
	protected String modelName;
	/**
	 * Insertion order is the order of application and the numbering of report lines; getActions
	 * returns this list itself, so additions made through it do not set modified.
	 */
	protected final List<RefactoringAction> actions = new ArrayList<RefactoringAction>();
	protected boolean active;
	protected boolean applied;
	/**
	 * Starts true so that a new set counts as not yet applied; addAction and initialize set it,
	 * and applyTo clears it.
	 */
	protected boolean modified = true;
	/**
	 * Both snapshots are null until applyTo runs with an enabled analysis, and they become null
	 * again after a run without one.
	 */
	protected MetricPoint initialMetrics;
	protected MetricPoint currentMetrics;

	public ActionSet(String name) {
		this.name = name;
	}

	public ActionSet(String name, String modelName) {
		this.name = name;
		this.modelName = modelName;
	}

	public ActionSet(Element e) {
		this.name = e.getAttributeValue("name");
		// name is required; model is optional, and active is true only for the exact lowercase
		// string true.
		if (name == null)
			throw new IllegalArgumentException("A set needs a name");
		this.modelName = e.getAttributeValue("model");
		this.active = "true".equals(e.getAttributeValue("active"));
		// Actions are read back in document order, so the application order survives a round trip
		// through toElement.
		for (Element a : e.getChildren("action"))
			actions.add(ActionFactory.fromElement(a));
	}

	public String getName() {
		return name;
	}

	/** The model the set belongs to, or null. */
	public Object getOwner() {
		// The owner is the model name string, not a model object.
		return modelName;
	}

	public void addAction(RefactoringAction action) {
		// Any addition marks the set modified until the next applyTo.
		actions.add(action);
		modified = true;
	}

	public List<RefactoringAction> getActions() {
		return actions;
	}

	/** The actions in order; with activeOnly, only those switched on. */
	public List<RefactoringAction> listActions(boolean activeOnly) {
		List<RefactoringAction> list = new ArrayList<RefactoringAction>();
		for (RefactoringAction a : actions)
			if (!activeOnly || a.isActive())
				list.add(a);
		return list;
	}

	/** A copy holding the same actions (only the active ones if asked) for the named model. */
	public ActionSet copyFor(boolean activeOnly, String modelName) {
		ActionSet copy = new ActionSet(name, modelName);
		// The copy shares the action objects instead of copying them, so applying either set
		// changes the same actions' state; the copy starts inactive and modified.
		copy.actions.addAll(listActions(activeOnly));
		return copy;
	}

	/** Readies a set read from XML: nothing of it is applied yet. */
	public void initialize() {
		// reset clears each action's applied state, problem and metrics but leaves its active
		// flag.
		for (RefactoringAction a : actions)
			a.reset();
		applied = false;
		modified = true;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void activate() {
		// activate and deactivate set applied without running any action; only applyTo changes the
		// view.
		active = true;
		applied = true;
	}

	public void deactivate() {
		active = false;
		applied = false;
	}

	public boolean isApplied() {
		return applied;
	}

	/** True when actions were added since the set was last applied. */
	public boolean isModified() {
		return modified;
	}

	public MetricPoint getInitialMetrics() {
		return initialMetrics;
	}

	public MetricPoint getCurrentMetrics() {
		return currentMetrics;
	}

	public void apply(ImageRequest view, Analysis analysis, ProgressMonitor monitor) {
		applyTo(view, analysis, monitor, null);
	}

	/**
	 * Applies the active actions to the view in order, measuring it first and after each action
	 * when there is an analysis. settings are the model's own settings, which the actions leave as
	 * they are.
	 */
	public void applyTo(ImageRequest view, Analysis analysis, ProgressMonitor monitor, Object settings) {
		// Measuring needs an analysis that is enabled; otherwise both snapshots become null.
		boolean measure = analysis != null && analysis.isEnabled();
		initialMetrics = measure ? analysis.measure(view, null, true) : null;
		// The list is fixed before the run, and its size is the progress total: e.g. 5 actions
		// with 2 inactive give a task of 3 steps.
		List<RefactoringAction> list = listActions(true);
		ProgressTask task = monitor != null ? new ProgressTask(monitor, "Applying " + list.size() + " action(s)", list.size()) : null;
		if (task != null)
			monitor.begin(task);
		// Inactive actions are reset too, because their applyTo returns early and would otherwise
		// keep applied from a previous run.
		for (RefactoringAction a : actions)
			a.reset();
		for (RefactoringAction a : list) {
			// The returned problem is not checked here; it stays on the action for the report.
			a.applyTo(view, analysis);
			if (task != null) {
				monitor.step(task, true);
				// Cancellation is checked after the step is counted, so the current action has
				// already applied, and the later ones stay reset and show as not applied.
				if (monitor.isCancelled())
					break;
			}
		}
		// end also runs after a cancellation, since the loop only breaks.
		if (task != null)
			monitor.end(task);
		// The after snapshot is taken even after a cancellation, so it reflects the partial run,
		// and the set still counts as applied and unmodified.
		currentMetrics = measure ? analysis.measure(view, null, true) : null;
		applied = true;
		modified = false;
	}

	public Element toElement(boolean includePreconditions) {
		Element e = new Element("set");
		e.setAttribute("name", name);
		if (modelName != null)
			e.setAttribute("model", modelName);
		e.setAttribute("active", Boolean.toString(active));
		for (RefactoringAction a : actions)
			e.addContent(a.toElement(includePreconditions));
		return e;
	}

	// --- reports ---

	public String getSummary(ImageRequest view) {
		// Counts every action whose applied flag is set, taken from the actions' own state.
		int applied = 0;
		for (RefactoringAction a : actions)
			if (a.isApplied())
				applied++;
		return name + ": " + actions.size() + " action(s), " + applied + " applied";
	}

	public String describeAll(ImageRequest view, Analysis analysis) {
		return describeList(null, false);
	}

	/** The report with the last applied action marked. */
	public String describeCurrent(ImageRequest view, Analysis analysis) {
		return describeList(null, true);
	}

	public String describeAction(ImageRequest view, RefactoringAction action, Analysis analysis) {
		return describeList(action, false);
	}

	/** The full report; the options of the report do not change its lines. */
	public String describe(ImageRequest view, Analysis analysis, ReportOptions options) {
		return describeList(null, false);
	}

	public String getDetails(ImageRequest view, Analysis analysis) {
		// The output is the summary, an optional Before line, one line per action and an optional
		// After line, each ending in a newline.
		StringBuilder b = new StringBuilder(getSummary(view)).append('\n');
		if (initialMetrics != null)
			b.append("Before: ").append(format(initialMetrics)).append('\n');
		b.append(describeList(null, false));
		if (currentMetrics != null)
			b.append("After: ").append(format(currentMetrics)).append('\n');
		return b.toString();
	}

	/** One line per action (or only the given one): number, state, description and metrics. */
	private String describeList(RefactoringAction only, boolean markLast) {
		StringBuilder b = new StringBuilder();
		// The marked action is the last one in list order with lastApplied set; when none applied
		// in the latest run, no line gets the marker.
		RefactoringAction last = null;
		for (RefactoringAction a : actions)
			if (a.wasLastApplied())
				last = a;
		for (int i = 0; i < actions.size(); i++) {
			RefactoringAction a = actions.get(i);
			// Numbers come from the index in the full list, so a report on a single action still
			// shows its position, e.g. 3.
			if (only != null && a != only)
				continue;
			// The two-character prefix keeps marked and unmarked lines aligned.
			b.append(markLast && a == last ? "> " : "  ").append(i + 1).append(". ").append(a.getDescription());
			// E.g. an active action whose items were gone ends with (not applied), and a
			// switched-off one ends with (inactive).
			b.append(a.isApplied() ? "" : a.isActive() ? " (not applied)" : " (inactive)");
			if (a.getMetrics() != null)
				b.append(" [").append(format(a.getMetrics())).append(']');
			b.append('\n');
		}
		return b.toString();
	}

	private static String format(MetricPoint p) {
		// NumberFormat.getInstance uses the default locale, so the decimal separator follows it;
		// at most one fraction digit is shown, e.g. 12.34 prints as 12.3.
		NumberFormat f = NumberFormat.getInstance();
		f.setMaximumFractionDigits(1);
		return f.format(p.getTangled()) + "% Tangled, " + f.format(p.getFat()) + "% Fat";
	}
}
