package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.HiViewNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.tree.nodes.BaseNode;
import com.miretra.foundation.hiView.NodeFilter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A tree node over a view node whose children are filtered lazily, once, on the first filtered
 * count.
 */
public class ViewTreeNode implements HiViewNode, TreeNode {

  private HiViewObject viewNode;

  private List children;

  private ViewTreeNode parentNode;

  /**
   * A filter to apply to the children. Only used if set non-null on this
   * node or by an ancestor.
   */
  NodeFilter filter;

  /**
   * Set after the first filtered count on a non-empty list and never reset here, so a filter set
   * later does not refilter these children.
   */
  private boolean childrenFiltered;

  private int cachedIndex = -1;

  /**
   * Creates a new node from the given view node.
   */
  public ViewTreeNode(HiViewObject viewNode) {
    this.viewNode = viewNode;
    this.children = new ArrayList();
  }

  // ======================================================================
  // === TreeNode implementation

  @Override
  final public TreeNode getParent() {
    return parentNode;
  }

  @Override
  final public int getChildCount() {
    return countChildren(true);
  }

  /**
   * Returns the number of children of the underlying view-node that are being
   * displayed in the tree.
   * 
   * @param filter
   *          apply a filter, if any have been inherited or set, to hide
   *          certain children?
   */
  final public int countChildren(boolean filter) {

    // An empty child list is not marked as filtered, so children added later are still filtered on
    // the next count. The inherited filter is stored on this node, and descendants then find it
    // here.
    if (filter && !childrenFiltered && children.size() > 0) {
      childrenFiltered = true;
      this.filter = findFilter();
      if (this.filter != null)
        children = this.filter.filter(children);
    }

    return children.size();

  }

  /**
   * Finds a filter to use against out immediate children. It will apply to
   * this node if it or one of its ancestors has the filter. We allow filters
   * to be overridden in subtrees.
   */
  private NodeFilter findFilter() {
    // The nearest filter wins, so a filter set in a subtree overrides its ancestors'.
    if (this.filter != null)
      return this.filter;

    if (this.parentNode != null)
      return this.parentNode.findFilter();

    return null;

  }

  @Override
  final public TreeNode getChildAt(int index) {
    return childNode(index);
  }

  @Override
  final public int getIndex(TreeNode node) {
    return children.indexOf(node);
  }

  @Override
  final public boolean isLeaf() {
    // This counts the raw list, which is unfiltered until countChildren(true) has run.
    return (children.size() == 0);
  }

  @Override
  final public boolean getAllowsChildren() {
    return true;
  }

  @Override
  final public Enumeration children() {
    // Enumeration is not supported; use getChildCount and getChildAt instead.
    throw new UnsupportedOperationException();
  }

  // === TreeNode implementation
  // ======================================================================

  final public int depth() {
    return parentNode == null ? 0 : parentNode.depth() + 1;
  }

  final void removeChild(ViewTreeNode child) {

    if (children.remove(child)) {
      // A successful removal clears the cached index on this node and every ancestor.
      for (ViewTreeNode node = this; node != null; node = node.parentNode()) {
        node.cachedIndex = -1;
      }
    }

  }

  public final void dispose() {

    viewNode = null;

    // The list is copied before clearing so that disposal works on a stable snapshot. Only
    // BaseNode children are disposed.
    List toCloseKids = new ArrayList(children);

    children.clear();

    for (int i = 0; i < toCloseKids.size(); i++) {
      Object obj = toCloseKids.get(i);
      if (obj instanceof BaseNode)
        ((BaseNode) obj).dispose();
    }

  }

  final void addChild(ViewTreeNode child) {
    // The child's parent is overwritten without removing it from any earlier parent's list.
    child.parentNode = this;
    children.add(child);
  }

  @Override
  public String toString() {
    return getViewNode().getShortName(false);
  }

  @Override
  public HiViewObject getViewNode() {
    return viewNode;
  }

  public ViewTreeNode parentNode() {
    return parentNode;
  }

  public ViewTreeNode childNode(int index) {
    return (ViewTreeNode) children.get(index);
  }

}
