/*
 * Groups table viewers as tabs and walks a loaded graph through hook methods for subclasses. On
 * load it calls onBeginLoad, passes each leaf node under the root of the graph fetched with true
 * to onLeaf, then calls onEndLoad; a cleared model calls onDetach and then onAttach. Every hook
 * does nothing here.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.graph.VertexIterator;
import com.miretra.foundation.hgraph.HGEvent;
import com.miretra.foundation.hgraph.HGNode;
import com.miretra.foundation.hgraph.HGVertex;
import com.miretra.widgets.workspace.SelectionEvent;
import com.miretra.widgets.workspace.Viewer;
import com.miretra.widgets.workspace.Workspace;
import com.miretra.widgets.workspace.WorkspaceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * A component whose sub components are revealed by tabs.
 *  
 */
public class TabbedViewer extends Viewer {

	/**
	 * Kept in the same order as the tabs, so a tab index is also an index into this list, which
	 * getSelectedViewer relies on.
	 */
	protected final List viewers = new ArrayList(); // of TableViewer
	protected final JTabbedPane tabs = new JTabbedPane();

	public TabbedViewer(final WorkspaceManager wm, boolean addStandardViewers) {
		super(wm);

		tabs.setFocusable(false);

		// The standard set adds Items and Dependencies tabs, each with its columns.
		if (addStandardViewers) {
			addViewer(new ItemViewer(wm, true), "Items");
			addViewer(new DependencyViewer(wm, true), "Dependencies");
		}

	}

	@Override
	public Component getComponent() {
		return tabs;
	}

	public final JTabbedPane getTabs() {
		return tabs;
	}

	public final TableViewer getSelectedViewer() {
		return (TableViewer) viewers.get(tabs.getSelectedIndex());
	}

	public final void addViewer(TableViewer viewer, String tabText) {
		viewers.add(viewer);
		tabs.add(viewer.getComponent(), tabText);
	}

	@Override
	protected void modelCleared(HGEvent ev) {
		onDetach();
		onAttach();
	}

	@Override
	protected void modelLoaded(HGEvent ev) {
		onBeginLoad();

		visitGraph(ev);

		onEndLoad();

	}

	@Override
	public void selectionChanged(SelectionEvent e) {
	}

	protected void visitGraph(HGEvent ev) {
		walkVertices(((Workspace) ev.getSource()).getGraph(
				true).getRoot());
	}

	private final void walkVertices(HGNode folder) {

        VertexIterator vertexIter = folder.getContents().vertices();

		while (vertexIter.hasNext()) {
		    // Each vertex is mapped through its owner to a node; vertices with no node are
		    // skipped, nodes of kind 1 go to onLeaf, and every other kind is walked recursively,
		    // so leaves are reached depth first in iteration order.
		    HGNode child = ((HGVertex) vertexIter.next()).getOwner().getNode();
			if (child != null) {
				if (child.getKind() == 1)
					onLeaf(child);
				else
					walkVertices(child);
			}
		}

	}

	/**
	 * Points every tab's table at the given node; with a null node, each table falls back to the
	 * graph's root.
	 */
	protected void reloadViewers(HGNode hgnode) {
		// redirect the viewers
		Iterator it = viewers.iterator();
		while (it.hasNext()) {
			((TableViewer) it.next()).reload(hgnode);
		}
	}

	protected void onDetach() {
	}

	protected void onAttach() {
	}

	protected void onBeginLoad() {
	}

	protected void onLeaf(HGNode leaf) {
	}

	protected void onEndLoad() {
	}

}
