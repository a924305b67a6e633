/*
 * Builds a runtime from copies of a layering system's diagrams, all of them or only the enforced
 * ones, so checks never touch the source diagrams. Its models are LayeringDiagrams, which lets
 * finish weigh each diagram with the optional weigher and lets getWeightedViolationCount add them
 * up. The order of calls is: construct, optionally set a weigher, process the dependencies, then
 * finish.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;

/**
 * Checks model dependencies against the diagrams of a layering system: the diagrams are copied
 * into {@link LayeringDiagram}s, each dependency is handed to {@link #process(LSRDependency)}, and
 * {@link #finish()} weighs the violations found.
 */
public class LayeringProcessor extends LayeringRuntime {

	private DependencyWeigher weigher = null;

	/**
	 * Copies the (enforced, unless <code>allDiagrams</code>) diagrams of the given system.
	 */
	public LayeringProcessor(LayeringSystem source, boolean allDiagrams) {
		// The runtime takes the source's separator and is built mutable with onlyEnforced false;
		// the loop below is what filters out diagrams that are not enforced.
		super(source.getSeparator(), false);
		for (int i = 0; i < source.getModelCount(); i++) {
			Model m = source.getModel(i);
			if (allDiagrams || m.isEnforced()) addModel(true, m.toElement(LayeringElement.EXPORT_COPY));
		}
	}

	@Override
	protected Model createModel() {
		return new LayeringDiagram(this);
	}

	public void setWeigher(DependencyWeigher weigher) {
		this.weigher = weigher;
	}

	public LayeringDiagram getDiagram(int i) {
		return (LayeringDiagram) getModel(i);
	}

	/**
	 * Ends the run: the violations of every diagram are weighed.
	 */
	public void finish() {
		for (int i = 0; i < getDiagramCount(); i++)
			getDiagram(i).weigh(weigher);
	}

	public int getWeightedViolationCount() {
		int n = 0;
		for (int i = 0; i < getDiagramCount(); i++)
			n += getDiagram(i).getWeightedViolationCount();
		return n;
	}
}
