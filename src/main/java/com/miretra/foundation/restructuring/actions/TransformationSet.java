/*
 * Views one OperationHistory as a set of transformations and splits its operations by comparing
 * each one's source and target names. The lists are rebuilt from the history on every call, so
 * they follow changes to it; measures is the only state kept here, and it starts null.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.measures.TanglicityMeasures;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.history.OperationHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * One action list seen as a set of transformations: its actions in sequence, split into class
 * mappings (actions that give an item a new qualified name) and the other refactoring actions,
 * with the measures taken after it was applied, if any.
 */
public class TransformationSet {

	private final OperationHistory history;
	private TanglicityMeasures measures;

	public TransformationSet(OperationHistory history) {
		this.history = history;
	}

	public String getName() {
		return history.getName();
	}

	public OperationHistory getHistory() {
		return history;
	}

	/** The measures of the model with this set applied, or null when not yet measured. */
	public TanglicityMeasures getMeasures() {
		return measures;
	}

	public void setMeasures(TanglicityMeasures measures) {
		this.measures = measures;
	}

	/** Every action, in the order it applies. */
	public List getSequentialActions() {
		return history.getAllOps();
	}

	/** The actions that map an item to a new qualified name. */
	public List<Operation> getClassMappings() {
		return select(true);
	}

	public int getClassMappingCount() {
		// Builds the full mapping list only to count it.
		return getClassMappings().size();
	}

	/** The actions that change the structure without renaming an item. */
	public List<Operation> getRefactoringActions() {
		return select(false);
	}

	/**
	 * With mappings true it keeps operations whose source and target differ, and with false those
	 * whose names are equal; e.g. source a.B with target c.B is a mapping, while source a.B with
	 * target a.B is not.
	 */
	private List<Operation> select(boolean mappings) {
		List<Operation> list = new ArrayList<Operation>();
		for (Object o : history.getAllOps()) {
			Operation op = (Operation) o;
			// The source must not be null here, since equals is called on it.
			if (!op.getSource().equals(op.getTarget()) == mappings)
				list.add(op);
		}
		return list;
	}
}
