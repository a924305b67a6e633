package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.StructureDiff;
import com.miretra.foundation.layering.LayeringSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the dependencies of a view against the enforced diagrams of a layering system: each edge
 * of the view's graph is run through a processor holding copies of the diagrams. A check replaces
 * what the one before found.
 */
public class ArchitectureChecker {

	private final LayeringSystem system;

	private final List<EdgeDependency> violations = new ArrayList<EdgeDependency>();

	public ArchitectureChecker(LayeringSystem system) {
		this.system = system;
	}

	/** Brings the view to the given structure (once) and checks every dependency of its graph. */
	public void check(StructureDiff structure, HiViewContext view) {
		view.applyDiff(structure, false);
		LayeringProcessor processor = new LayeringProcessor(system, false);
		processor.beforeProcess(null);
		violations.clear();
		for (EdgeIterator it = view.graph.edges(); it.hasNext();) {
			EdgeDependency dep = new EdgeDependency(it.next());
			if (processor.process(dep))
				violations.add(dep);
		}
		processor.finish();
	}

	/** Whether the last check found a dependency that breaks a diagram. */
	public boolean hasViolations() {
		return !violations.isEmpty();
	}
}
