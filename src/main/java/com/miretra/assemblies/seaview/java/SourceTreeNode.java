/*
 * Node of the source viewer tree. It treats every view node as visible and creates each child as
 * another SourceTreeNode tied to the same tree.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.foundation.hiView.HiViewNode;
import com.miretra.seaview.browser.common.BrowserTreeNode;

public class SourceTreeNode extends BrowserTreeNode {

  final SourceTree tree;
  
  SourceTreeNode(SourceTree tree, BrowserTreeNode parent, HiViewNode node) {
    super(parent, node);
    this.tree = tree;
  }

  @Override
  protected boolean isVisibleNode(HiViewNode node) {
    return true;
  }

  @Override
  protected BrowserTreeNode createChild(BrowserTreeNode parent, HiViewNode viewNode) {
    return new SourceTreeNode(tree, parent, viewNode);
  }

}
