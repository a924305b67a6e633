/*
 * Wraps a graph edge as a layer dependency that records which two cells it was found to run
 * between when it breaks a diagram. violates stores the cells and isViolation and the getters
 * report them. isDerived separates edges that carry weight from overrides that carry none. The
 * relation and the two display names are set from outside, and each name falls back to the
 * navigatable name of its end while unset.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.Edge;

/**
 * A model dependency (a graph edge) checked by a runtime container. When it breaks a diagram,
 * {@link #violates(Object, Object)} is told the two cells it runs between.
 */
public class RuntimeDependency extends LayerDependency {

	/**
	 * Both stay null until violates is called. isViolation tests only this field, so a call whose
	 * first cell is null leaves the dependency counted as not violating.
	 */
	private Object violatedFrom = null;
	private Object violatedTo = null;

	/** The model dependency this stands for (its graph edge): what a selection of violations holds. */
	public final Object entity;

	public RuntimeDependency(Edge edge) {
		super(edge);
		this.entity = edge;
	}

	/**
	 * Told that this dependency breaks a diagram, running from the first cell to the second.
	 */
	@Override
	public void violates(Object from, Object to) {
		if (from instanceof RuntimeAssociation) {
			// The target is read before the next line overwrites from, because both values come
			// off the same association; swapped, the cast would be applied to the cell already
			// stored in from.
			to = ((RuntimeAssociation) from).getTarget();
			from = ((RuntimeAssociation) from).getCell();
		} else if (from instanceof LockableLink) {
			to = ((LockableLink) from).getTargetCell();
			from = ((LockableLink) from).getSourceCell();
		}
		violatedFrom = from;
		violatedTo = to;
	}

	/**
	 * Whether this dependency was found to break a diagram.
	 */
	public boolean isViolation() {
		return violatedFrom != null;
	}

	public Object getViolatedFrom() {
		return violatedFrom;
	}

	/**
	 * Whether the dependency was derived from the code: an edge of the model's dependency graph
	 * that carries code references (a weight), as opposed to one standing for an override, which
	 * carries none. A derived dependency cannot be deleted, but an override can be derived from it.
	 */
	public boolean isDerived() {
		// A weight of 3 counts as derived, and a weight of 0 marks an override.
		return getWeight() > 0;
	}

	public Object getViolatedTo() {
		return violatedTo;
	}

	/** The kind of the dependency (calls, extends...) and the display names of its two ends. */
	private String relation;
	private String sourceName;
	private String targetName;

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/** The display name of the source; the source itself when none was set. */
	public String getSourceName() {
		// The fallback is taken on every call, so setting the name back to null restores the
		// navigatable name.
		return sourceName != null ? sourceName : getNavigatableSourceName();
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/** The display name of the target; the target itself when none was set. */
	public String getTargetName() {
		return targetName != null ? targetName : getNavigatableTargetName();
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
}
