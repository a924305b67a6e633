/*
 * Declares everything views, tables and the dependency graph builders ask of a shown node: its
 * place in the tree (parent, children, depth, ancestry), its name in plain, qualified, old and
 * original forms, metrics per Range, restructuring state (added, deleted, moved, renamed, hidden),
 * links to other nodes, a per-node cache, and keyed highlight and state values. The only member
 * with a body is the static resetAll, which hands a whole tree to HiViewObject.resetTree.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.View;
import java.util.List;

/**
 * A node shown in a view, as the views and the dependency graph builders see it; every model node ({@link HiViewObject}) is one.
 */
public interface ViewNode {

	ChildIterator childIterator();

	Graph getChildGraph(boolean build);

	DependencyMetrics getMetrics(Range range);

	DependencyMetrics metrics(Range range);

	HiViewContext getModel();

	HiViewContext getOwnerModel();

	HiViewObject getChildOnPathTo(com.miretra.foundation.dependency.ViewNode node);

	HiViewObject getCommonAncestor(com.miretra.foundation.dependency.ViewNode other);

	HiViewObject getModelNode();

	HiViewObject getOriginal(boolean followChain);

	HiViewObject getParent();

	HiViewObject getParentNode();

	List getSecondaryChildren();

	List<Edge> getAddedEdges();

	List<Edge> getRemovedEdges();

	NodeIterator getChildren();

	/** The graph node standing for this view node. */
	com.miretra.foundation.graph.GraphNode getGraphNode();

	List getHidden();

	List getHiddenTargets();

	List getUnhidden();

	/**
	 * getCached and putCached form a per-node key-value cache; a value is read back with the key
	 * it was put under.
	 */
	Object getCached(Object key);

	Object getKey();

	String checkMove(com.miretra.foundation.dependency.ViewNode target, Object unused);

	String getAlias();

	String getAnnotation();

	String getAttribute();

	String getDisplayName(boolean html);

	String getKind();

	String getLabel(boolean html);

	/**
	 * NodeKeyProvider sorts rows by getName(false), so changing the plain name changes the order
	 * of a table.
	 */
	String getName(boolean qualified);

	String getOldName(boolean qualified);

	String getOriginalName(boolean qualified);

	String getQualifiedName();

	String getQualifiedName(boolean withHolders);

	String getType();

	String getTypeName();

	HiViewObject getOwner();

	View getView();

	boolean hasAlias();

	boolean hasAnnotation();

	boolean hasAttribute();

	boolean hasSize();

	boolean isActiveFolder();

	boolean isAdded();

	boolean isAncestorOf(com.miretra.foundation.dependency.ViewNode node);

	boolean isAttached();

	boolean isDeleted();

	boolean isDescendantOf(com.miretra.foundation.dependency.ViewNode ancestor);

	boolean isExpandable();

	boolean isHiNode();

	boolean isHidden();

	boolean isInserted();

	boolean isMoved(boolean deep);

	boolean isNew();

	boolean isRenamed(boolean deep);

	boolean isRoot();

	boolean isSecondary();

	boolean isSubsystem();

	boolean isValid();

	int countDescendants(boolean leavesOnly);

	int getDepth();

	int getHighlight(int key);

	int getSize();

	int getState(int key);

	/**
	 * addLink and removeLink are the two halves of link editing: one adds a link to the target,
	 * the other removes the link to that target.
	 */
	void addLink(com.miretra.foundation.dependency.ViewNode target);

	void clearMarks(boolean deep);

	void putCached(Object key, Object value);

	void remove(boolean keepChildren, View view);

	void removeLink(com.miretra.foundation.dependency.ViewNode target);

	void setAttribute(String annotation);

	void setName(String name);

	void setVisited(boolean on, boolean deep);

	/** Clears the restructuring state of every node of the tree. */
	static void resetAll(HiViewObject root) {
		HiViewObject.resetTree(root);
	}
}
