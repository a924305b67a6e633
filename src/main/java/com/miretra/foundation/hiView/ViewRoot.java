/*
 * Holds a view definition's fixed identity (name, separator, factory) and its adjustable settings:
 * resolver, selection, edge types, complexity, project diagram and the restructurable flag. The
 * constructor links the factory back to this root, which lets ViewFactory.create record each newly
 * built root here through the package-private setRootObject. getDependencyStyle is rebuilt from
 * the current edge types on every call, so a later setEdgeTypes shows up in styles fetched
 * afterwards.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.DependencyStyle;

/**
 * The definition of a view a language pack offers: its name, the separator of its qualified
 * names, the factory that builds it, and the structure builder applied to its nodes.
 */
public class ViewRoot {

	private final String name;
	private final char separator;
	private final ViewFactory factory;
	private NodeResolver resolver;
	private ViewSelection selection;
	private boolean restructurable;
	/**
	 * Starts with a fresh EdgeTypes so getDependencyStyle has something to wrap before any setter
	 * runs.
	 */
	private EdgeTypes edgeTypes = new EdgeTypes();
	private Complexity complexity;

	public ViewRoot(String name, char separator, ViewFactory factory) {
		this.name = name;
		this.separator = separator;
		this.factory = factory;
		// Back-link used by ViewFactory.create; if a factory is passed to a second ViewRoot, the
		// later root takes its place.
		if (factory != null)
			factory.viewRoot = this;
	}

	public String getName() {
		return name;
	}

	public char getSeparator() {
		return separator;
	}

	public ViewFactory getFactory() {
		return factory;
	}

	/** The view definition this root stands for: its factory. */
	public ViewFactory getDefinition() {
		// Returns the same object as getFactory.
		return factory;
	}

	/** The pattern matching every name of the view. */
	public String getPattern() {
		return "*";
	}

	/** The structure builder applied below the node; the same for every node unless subclassed. */
	public NodeResolver getResolver(HiViewObject node) {
		// The node is not consulted here; a subclass can override this to vary the resolver per
		// node.
		return resolver;
	}

	public void setResolver(NodeResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Reads the kinds of the nodes of the graphs built from this root (methods, classes); as in
	 * the graphs themselves, any edge type counts as containment.
	 */
	public NodeIndex getNodeIndex() {
		return new NodeIndex(-1);
	}

	private ProjectDiagram projectDiagram;

	/** The architecture diagram the project holds for this view; null until one is set. */
	public ProjectDiagram getProjectDiagram() {
		return projectDiagram;
	}

	public void setProjectDiagram(ProjectDiagram projectDiagram) {
		this.projectDiagram = projectDiagram;
	}

	private HiViewObject rootObject;

	/** The root node of the view built last under this root (see ViewFactory.create); null before. */
	public HiViewObject getRootObject() {
		return rootObject;
	}

	/**
	 * Package-private, so only classes of this package, such as ViewFactory.create, can replace
	 * the root.
	 */
	void setRootObject(HiViewObject rootObject) {
		this.rootObject = rootObject;
	}

	public ViewSelection getSelection() {
		return selection;
	}

	public void setSelection(ViewSelection selection) {
		this.selection = selection;
	}

	/** The names of the dependency types of the view. */
	public EdgeTypes getEdgeTypes() {
		return edgeTypes;
	}

	public void setEdgeTypes(EdgeTypes edgeTypes) {
		this.edgeTypes = edgeTypes;
	}

	/** How dependencies are typed and labelled in reports. */
	public DependencyStyle getDependencyStyle() {
		// A new DependencyStyle on each call, reflecting the edge types held at that moment.
		return new DependencyStyle(edgeTypes);
	}

	/** The complexity generated views of this definition may reach, or null for no limit. */
	public Complexity getComplexity() {
		return complexity;
	}

	public void setComplexity(Complexity complexity) {
		this.complexity = complexity;
	}

	public boolean isRestructurable() {
		return restructurable;
	}

	public void setRestructurable(boolean restructurable) {
		this.restructurable = restructurable;
	}

	@Override
	public String toString() {
		return name;
	}
}
