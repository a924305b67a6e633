/*
 * A layering processor that turns the violations its diagrams recorded into flat LSRViolation
 * records. It reads the violating associations of each diagram and makes one record for each
 * dependency they hold.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.List;

import com.miretra.foundation.layering.LayeringSystemCalculator;

/**
 * Checks dependencies against the diagrams of a layering calculator, one at a time through
 * {@link #process(LSRDependency)}, and lists every violation found.
 */
public class LSRProcessor extends LayeringProcessor {

	public LSRProcessor(LayeringSystemCalculator calculator, boolean allDiagrams) {
		super(calculator, allDiagrams);
	}

	/**
	 * The violations found so far: one for each dependency and diagram it breaks.
	 */
	public List<LSRViolation> getViolations() {
		List<LSRViolation> res = new ArrayList<LSRViolation>();
		for (int i = 0; i < getDiagramCount(); i++) {
			LayeringDiagram d = getDiagram(i);
			// The raw lists are cast element by element. Each association supplies the from and to
			// cells, so an association holding 3 dependencies yields 3 records with the same two
			// cells.
			List associations = d.getViolatingAssociations();
			for (int a = 0; a < associations.size(); a++) {
				RuntimeAssociation v = (RuntimeAssociation) associations.get(a);
				List deps = v.getDependencies();
				for (int k = 0; k < deps.size(); k++)
					res.add(new LSRViolation((LSRDependency) deps.get(k), d.getName(), v.getCell(), v.getTarget()));
			}
		}
		return res;
	}
}
