package com.miretra.seaview.browser.common;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.FilterFactory;
import com.miretra.foundation.hiView.HiViewNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.tree.nodes.BaseNode;
import com.miretra.foundation.hiView.NodeFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A tree node for a snapshot of a hierarchy, with default filtering.
 */
public class FilteredViewNode extends BaseNode implements HiViewNode, Scope {

  /**
   * One default filter is shared by all instances and is applied after the scope.
   */
  private final static NodeFilter defaultFilter = FilterFactory.createDefault();

  /**
   * If true, entity children flagged as unresolved by the view are still
   * added; otherwise they are filtered from the children.
   */
  private final boolean includeUnresolved;

  /**
   * Constructs a node for the given view node.
   */
  public FilteredViewNode(FilteredViewNode parent, HiViewObject node) {
    this(parent, node, null, false);
  }

  public FilteredViewNode(FilteredViewNode parent, HiViewObject node, boolean includeUnresolved) {
    this(parent, node, null, includeUnresolved);
  }

  /**
   * Constructs from an existing node, adding all children that are accepted
   * by the scope. If the scope is not supplied, this node is used as the
   * scope.
   */
  public FilteredViewNode(FilteredViewNode parent, HiViewObject node, Scope scope, boolean includeUnresolved) {

    super(parent, node);

    // This must be set before the child loop, because accepts reads it when this node is its own
    // scope.
    this.includeUnresolved = includeUnresolved;

    List accepted = new ArrayList();
    // Without a scope, this node's acceptsNode decides, including the unresolved-entity rule.
    if (scope == null)
      scope = this;
    NodeIterator ni = node.childIterator();
    while (ni.hasNext()) {
      HiViewObject child = ni.next();
      if (scope.accepts(child))
        accepted.add(child);
    }

    // Children are stored as raw view objects and wrapped only when first requested.
    this.children.addAll(defaultFilter.filter(accepted));

  }

  // === TreeNode impl

  @Override
  public TreeNode getChildAt(int index) {

    // A raw child is replaced by its wrapper on first access, so later calls return the same
    // instance.
    Object child = children.get(index);

    if (child instanceof HiViewObject) {
      FilteredViewNode vtn = createChild(this, (HiViewObject) child);
      children.set(index, vtn);
      return vtn;
    }
    else
      return (TreeNode) child;

  }

  /**
   * Subclasses override this so that every level of the tree keeps their type and scope.
   */
  protected FilteredViewNode createChild(FilteredViewNode parent, HiViewObject child) {

    return new FilteredViewNode(this, child, includeUnresolved);

  }

  // === end TreeNode impl

  protected boolean acceptsNode(HiViewObject child) {
    // Only entity nodes can be unresolved; all other nodes are accepted.
    if (child.isEntity()) {
      NodeKey childKey = ((EntityNode) child).getNodeKey();
      if (child.getContext().graph.getNodeIndex().isUnresolved(childKey))
        return includeUnresolved;
    }
    return true;
  }

  // === Scope impl

  @Override
  public boolean accepts(HiViewObject obj) {
    return acceptsNode(obj);
  }

  // === end Scope impl

  @Override
  public HiViewObject getViewNode() {
    return (HiViewObject) getUserObject();
  }

  /** Same as {@link #getViewNode()}: the view object this tree node shows. */
  public HiViewObject getViewObject() {
    return getViewNode();
  }

  /** Same as {@link #dispose()}: lets go of the subtree and the view objects it shows. */
  public void release() {
    dispose();
  }

  @Override
  public String getName() {
    return toString();
  }

}
