/*
 * Tree view of the module node currently shown in the source viewer, built from SourceTreeNode
 * children. Selections the user makes are forwarded to the browser's selection manager. selectItem
 * moves the highlight to follow an outside selection without echoing it back. Only one path can be
 * selected at a time.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.foundation.hiView.HiViewNode;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserSelectionListener;
import com.miretra.seaview.browser.common.BrowserTreeNode;
import com.miretra.seaview.browser.common.NodeLabelProvider;
import com.miretra.widgets.ClassTreeCellRenderer;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Navigation tree of the source viewer dialog; selecting a node selects it in the browser.
 */
class SourceTree extends JTree implements TreeSelectionListener {
	
  private final BrowserController controller;
  
  private SourceTreeNode rootNode;

  SourceTree(BrowserController controller, BrowserSelectionListener selectionListener) {
    this.controller = controller;
    this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    this.setCellRenderer(new ClassTreeCellRenderer(new NodeLabelProvider(controller, false, true)));
    setRoot(null);
    addTreeSelectionListener(this);
  }

  /**
   * A null root empties the tree. A new model is built only when the root differs from the one
   * already shown, so repeated calls for the same module keep the existing nodes and their
   * expansion.
   */
  void setRoot(HiViewNode root) {
    if(root == null) {
      setModel(null);
      rootNode = null;
      
    } else if(rootNode == null || rootNode.getNode() != root) {
      rootNode = new SourceTreeNode(this, null, root);
      setModel(new DefaultTreeModel(rootNode));
    }
  }
  
  void selectItem(HiViewNode item) {
    // The listener is detached so that setting the path here does not call valueChanged and send
    // the selection back to the controller.
    removeTreeSelectionListener(this);
    
    TreePath path = null;
    // A missing root or item, or an item outside the current root, leaves the path null, which
    // clears the selection.
    if(rootNode != null && item!=null && item.isUnder(rootNode.getNode()))
      path = rootNode.getPathFor(item.findNode(rootNode.getNode())); 
    
    this.setSelectionPath(path);
    if(path!=null) this.scrollPathToVisible(path);
    
    addTreeSelectionListener(this);
  }

  //handle selection change
  public void valueChanged(TreeSelectionEvent e) {
    TreePath selectedPath = getSelectionPath();
    if(selectedPath!= null) {
      BrowserTreeNode leaf = (BrowserTreeNode)selectedPath.getLastPathComponent();
      HiViewNode item = leaf.getNode();
      controller.getSelectionManager().select(null, item, 1);
    }
  }
	
}
