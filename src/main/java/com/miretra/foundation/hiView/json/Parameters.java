/*
 * JSON bean for a viewer command's nodes, dependencies and parameter names. The lists start empty.
 * The single-item setters install a new one-element list, while the list setters store the
 * caller's list itself, so later changes to that list show through.
 */
package com.miretra.foundation.hiView.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a viewer command in JSON: its nodes, dependencies and parameter names.
 */
public class Parameters {

	protected List<NodeJson> nodes = new ArrayList<NodeJson>();
	protected List<Dependency> dependencies = new ArrayList<Dependency>();
	protected List<String> parameters = new ArrayList<String>();

	/** Makes the node the only node of the command. */
	public void setNodes(NodeJson node) {
		// Replacing rather than clearing leaves untouched any list installed earlier through the
		// list setter.
		nodes = new ArrayList<NodeJson>();
		nodes.add(node);
	}

	public void setNodes(List<NodeJson> nodes) {
		this.nodes = nodes;
	}

	/** Makes the dependency the only dependency of the command. */
	public void setDependencies(Dependency dependency) {
		// Same replacement as setNodes, so a list supplied earlier by a caller is never emptied.
		dependencies = new ArrayList<Dependency>();
		dependencies.add(dependency);
	}

	public void setDependencies(List<Dependency> dependencies) {
		this.dependencies = dependencies;
	}

	public void setParameters(ArrayList<String> parameters) {
		this.parameters = parameters;
	}

	public List<NodeJson> getNodes() {
		return nodes;
	}

	public List<Dependency> getDependencies() {
		return dependencies;
	}

	public List<String> getParameters() {
		return parameters;
	}
}
