/*
 * Sets up a compact hierarchy windowlet that accepts navigation only for nodes within their own
 * tree's root, and that acts as its own node filter, letting every node through.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.hiView.ElementNode;
import com.miretra.foundation.model.ElementView;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiview.NodeFilter;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.ModelTreeNode;
import com.miretra.seaview.browser.windowlets.composition.HierarchyWindowlet;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdom2.Element;

public class CallGraphHierarchyWindowlet extends HierarchyWindowlet implements NodeFilter {
  public CallGraphHierarchyWindowlet(RegionalController browser, Element e) throws Exception {
    super(browser, e);
  }

  @Override
  public boolean canPerformExternal(NavigationEvent e) {
    ModelNode node = e.getNode();
    if(node == null)
      return false;
    else if(!(node.isWithin(node.getTree().getRoot()))) {
      return false;
    }
    return true;
  }

  @Override
  protected boolean isCompact() {
    return true;
  }

  @Override
  protected NodeFilter getNodeFilter() {
    return this;
  }

  public boolean accept(ModelNode mn) {
      return true;
  }

  
  /**
   * A tree selection model that limits selection to a single path and selects only containers
   * whose graph element the first view builder's element view accepts.
   */
  private class PathSelectionModel extends DefaultTreeSelectionModel {
    
    @Override
    public void setSelectionMode(int iMode) {
      try {
        // Any other mode is replaced by single selection. The exception is thrown and caught here
        // only so that its stack trace is logged, and the mode is still set.
        if (iMode!=SINGLE_TREE_SELECTION) {
          iMode = SINGLE_TREE_SELECTION;
          throw new Exception("Invalid Tree selection model specified");
        }
      } catch (Exception e) {
        HeadwayLogger.logStackTrace(e);
      }
      super.setSelectionMode(iMode);
    }
    
    @Override
    public void setSelectionPath(TreePath treePath) {
      // Rejected paths leave the current selection unchanged. So does any exception, such as a
      // last path component that is not a ModelTreeNode or a container that is not an ElementNode.
      try {
        ModelTreeNode node = (ModelTreeNode)treePath.getLastPathComponent();
        if (node.getModelNode().isContainer()) {
          ElementView viewUnit = browser.getContext().getModel().getViewBuilders()[0].getElementView();
          if (viewUnit.acceptsElement(((ElementNode)node.getModelNode()).getGraphElement())) {
            super.setSelectionPath(treePath);
          }
        }
      } catch (Exception e) {}
    }
    
  }

}
