/*
 * Turns a model's graph into a codemap view and then sorts that view into folders. build adds one
 * graph-backed node under the root for each graph node not yet in the view, advancing a progress
 * task once per graph node. Only then does it apply the folder decorator over the whole view. The
 * decorator groups nodes into package folders by their dotted paths, and a fresh one is made on
 * every call whatever the scope.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.foundation.dependency.ViewBuilder;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.hiView.BuildOptions;
import com.miretra.foundation.hiView.DependencyRules;
import com.miretra.foundation.hiView.GraphBackedNode;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.hiView.ViewDecorator;
import com.miretra.foundation.hiView.views.DotPathNamer;
import com.miretra.foundation.hiView.views.FolderViewBuilder;
import com.miretra.foundation.xb.XbModel;
import com.miretra.runner.view.UsesFilter;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.ProgressTask;

/**
 * Builds the codemap view of a Java model: one node per item of the model's graph, placed in
 * package folders by the dotted prefix of its name. Stored codemap actions are replayed on it.
 */
public class JavaCodemapView extends ViewBuilder {

	/** Every dependency of the class files counts once, as a "uses". */
	private final UsesFilter rules = new UsesFilter();

	@Override
	public String getName() {
		return "Codemap";
	}

	@Override
	public DependencyRules getDependencyRules() {
		return rules;
	}

	@Override
	protected HiView build(XbModel model, HiView previous, ProgressMonitor monitor, BuildOptions options) {
		// Kept on the builder, so it always holds the options of the latest build.
		this.options = options;
		HiView view = new HiView(model, this);
		ProgressTask task = new ProgressTask(monitor, "Populating model", model.graph.getNodes().size());
		monitor.begin(task);
		for (NodeIterator nodes = model.graph.nodeIterator(); nodes.hasNext();) {
			GraphNode graphNode = nodes.next();
			// A key already in the view is skipped, so each key gets exactly one node.
			if (view.findNode(graphNode.getKey(), false) == null) {
				view.root.addChild(new GraphBackedNode(graphNode));
			}
			monitor.advance(task, true);
		}
		// Folders are made over the whole view once every node exists.
		createDecorator(null).apply(view);
		return view;
	}

	@Override
	public ViewDecorator createDecorator(HiNode scope) {
		return new FolderViewBuilder(new DotPathNamer(), "package");
	}
}
