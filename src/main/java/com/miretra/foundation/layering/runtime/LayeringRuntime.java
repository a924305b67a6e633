/*
 * A layering system that keeps runtime state for each diagram and checks dependencies against it.
 * Its factory methods choose which model, row and cell types are made, so layerings owned by a
 * cell container get cells made by that container. A round of checks starts with beforeProcess,
 * which resets every diagram; each dependency then goes to process, and getViolationCount totals
 * what the diagrams recorded. Edits go through applyEdit or through perform, which wraps the
 * change in the model's prepare and fix-up steps.
 */
package com.miretra.foundation.layering.runtime;

import org.jdom.Element;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.Row;
import com.miretra.util.task.Task;

/**
 * A layering system whose diagrams are checked against the dependencies of a model: each
 * dependency handed to {@link #process(LSRDependency)} is checked against every diagram, which
 * records the violations it finds.
 */
public class LayeringRuntime extends LayeringSystem {

	/**
	 * Set by the constructor: the separator constructor always makes a mutable runtime, while the
	 * element constructor takes the flag from the caller.
	 */
	private final boolean mutable;
	private LayeringListener runtimeListener = null;

	public LayeringRuntime(char separator, boolean onlyEnforced) {
		super(separator, onlyEnforced);
		this.mutable = true;
	}

	/**
	 * Loads the diagrams of a <code>grid-set</code> element. A runtime that is not mutable
	 * refuses edits.
	 */
	public LayeringRuntime(Element source, boolean onlyEnforced, boolean mutable) {
		super(source, onlyEnforced);
		this.mutable = mutable;
	}

	@java.lang.Override
	protected Model createModel() {
		return new RuntimeModel(this);
	}

	/**
	 * Layers of runtime layerings are runtime layers; other rows are plain.
	 */
	@java.lang.Override
	protected Row createRow(Grid grid) {
		return grid.getModel() instanceof RuntimeLayering ? new RuntimeLayer(grid) : super.createRow(grid);
	}

	/**
	 * Cells of runtime layerings are layout cells of their container; other cells are runtime
	 * cells.
	 */
	@java.lang.Override
	protected Cell createCell(Row row) {
		// Only a RuntimeLayer row whose model's container is a CellContainer gets a cell made by
		// that container; every other row gets a RuntimeCell bound to this runtime.
		if (row instanceof RuntimeLayer && row.getGrid().getModel().getContainer() instanceof CellContainer)
			return ((CellContainer) row.getGrid().getModel().getContainer()).newCellLayer(row);
		return new RuntimeCell(this, row);
	}

	@java.lang.Override
	public boolean supportsEditing() {
		return mutable;
	}

	public final RuntimeModel getRuntimeModel(int i) {
		return (RuntimeModel) getModel(i);
	}

	public final RuntimeModel getModelAt(int i) {
		return getRuntimeModel(i);
	}

	public LayeringListener getRuntimeListener() {
		return runtimeListener;
	}

	public void setRuntimeListener(LayeringListener listener) {
		this.runtimeListener = listener;
	}

	/**
	 * Starts a new round of checks: the mapping and violations of every diagram are dropped.
	 */
	public void beforeProcess(Object orientation) {
		// Passing null to syncModels resets every diagram, so the results of an earlier round do
		// not carry into the next one.
		syncModels(null);
	}

	/**
	 * Checks one dependency against every diagram; true when some diagram finds it a violation.
	 */
	public boolean process(LSRDependency dep) {
		return applyDependency(dep, null);
	}

	/**
	 * Checks one dependency against the given diagram, or against all of them when it is null;
	 * true when a checked diagram finds it a violation.
	 */
	protected boolean applyDependency(LSRDependency dep, Model referenceModel) {
		boolean violates = false;
		for (int i = 0; i < getModelCount(); i++) {
			RuntimeModel m = getRuntimeModel(i);
			if (referenceModel != null && m != referenceModel) continue;
			// Every matching diagram is checked even after one finds a violation, so each records
			// its own violation; stopping early would leave later diagrams without it.
			if (m.applyDependency(dep) != null) violates = true;
		}
		return violates;
	}

	/**
	 * Brings the runtime state of the given diagram (all diagrams when null) in line with its
	 * cells, dropping what was worked out before.
	 */
	protected void syncModels(Model referenceModel) {
		for (int i = 0; i < getModelCount(); i++) {
			RuntimeModel m = getRuntimeModel(i);
			if (referenceModel == null || m == referenceModel) m.resetRuntime();
		}
	}

	/**
	 * The total number of violating dependencies over all diagrams.
	 */
	public int getViolationCount() {
		int n = 0;
		for (int i = 0; i < getModelCount(); i++)
			n += getRuntimeModel(i).getViolationCount();
		return n;
	}

	/**
	 * Applies an edit to this runtime, as {@link #applyEdit(LayeringEdit)}.
	 */
	public void execute(LayeringEdit edit) {
		applyEdit(edit);
	}

	/**
	 * Applies an edit within a task: the edit's model is prepared, changed and fixed up.
	 */
	public void process(Task task, LayeringEdit op) {
		perform(task, op);
	}

	protected final void perform(Task task, LayeringEdit op) {
		// The model is prepared only when auto-update is on and the edit has a model, and it is
		// fixed up only if the edit also asks for that. The changes are applied in every case,
		// between those two steps.
		Model m = autoUpdate && op.hasModel() ? op.getModel() : null;
		if (m != null) m.prepareUpdate();
		op.applyChanges();
		if (m != null && op.shouldFixUp()) m.fixUp();
	}
}
