/*
 * Runs a check in a fixed order: apply the structure diff to the view, let the shown diagrams
 * check the view's collaboration graph, then feed every edge of the view's graph to a new
 * LayeringProcessor and keep the edges it reports.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewScope;
import com.miretra.foundation.hiView.StructureDiff;
import com.miretra.foundation.layering.LayeringSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the dependencies of a view against the enforced diagrams of a layering system: each edge
 * of the view's graph is run through a processor holding copies of the diagrams. A check replaces
 * what the one before found, in the diagrams shown too.
 */
public class ArchitectureChecker {

	private final LayeringSystem system;

	/**
	 * Edge dependencies that the last check's processor reported; cleared at the start of each
	 * check.
	 */
	private final List<EdgeDependency> violations = new ArrayList<EdgeDependency>();

	/** The diagrams as the windows show them, checked against the view's collaboration graph; or null. */
	private final LayeringSet shown;
	private final HiViewScope scope;

	public ArchitectureChecker(LayeringSystem system) {
		this(system, null, null);
	}

	/**
	 * Also checks the collaboration graph of each view (over the given scope) against the diagrams
	 * shown, so that they count the view's violations.
	 */
	public ArchitectureChecker(LayeringSystem system, LayeringSet shown, HiViewScope scope) {
		this.system = system;
		this.shown = shown;
		this.scope = scope;
	}

	/** Brings the view to the given structure (once) and checks every dependency of its graph. */
	public void check(StructureDiff structure, HiViewContext view) {
		view.applyDiff(structure, false);
		// Skipped when the checker was built without shown diagrams.
		if (shown != null)
			shown.check(view.buildCollabGraph(scope, true));
		// A new processor for each check, prepared with beforeProcess and closed with finish
		// around the edge loop.
		LayeringProcessor processor = new LayeringProcessor(system, false);
		processor.beforeProcess(null);
		violations.clear();
		for (EdgeIterator it = view.graph.edges(); it.hasNext();) {
			EdgeDependency dep = new EdgeDependency(it.next());
			// process returning true marks the dependency as breaking a diagram.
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
