package com.miretra.widgets.popup;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * 
 * A <code>TreePopupHandler</code> is a form of <code>PopupHandler</code> which listens to 
 * mouse events on a tree and selects the clicked node before the popup menu is shown.
 */
public class TreePopupHandler extends PopupHandler  {

  /**
   * 
   * Constructs a new <code>TreePopupHandler</code> for the specified builder.
   */
  public TreePopupHandler(PopupMenuBuilder builder) {
    super(builder);
  }

  /**
   * 
   * Prepares the popup target and value which will be associated with 
   * the popup event. We also set the popup menu's y-offset so that it starts at
   * the top of the next row beneath the mouse event.
   */
  protected final void prepare(PopupEvent event) {

    MouseEvent m_event = event.getEvent();

    // The event source must be a JTree. A click outside every row's bounds yields a null path,
    // which leaves the target and value null.
    JTree tree = (JTree)m_event.getComponent();

    //get the tree path on which the mouse was clicked
    TreePath clickedPath = tree.getPathForLocation(m_event.getX(), m_event.getY());

    //only proceed if we have a potential popup target
    if (clickedPath!=null) {
      
      //set the target
      event.setTarget(clickedPath);
      
      //set the value for the popup event 
      event.setValue(getNodeValue(clickedPath));
      
      //set the menu offset
      event.setMenuY(distanceToNextMultiple(m_event.getY(), tree.getPathBounds(clickedPath).height));
        
    }
    
  }

  /**
   * 
   * Makes the clicked node the selection, if it is not selected already.
   * The tree selection may change as a consequence of this process.
   */
  protected void select(PopupEvent event) {

    TreePath clickedPath = (TreePath)event.getTarget();
    
    if (clickedPath!=null) {
      
      JTree tree = (JTree)event.getEvent().getComponent();
      
      //update tree selection if having right-clicked on a non-selected path
      if (!tree.getSelectionModel().isPathSelected(clickedPath)) {
        // Replaces the whole selection with the clicked path. Right-clicking an already selected
        // path keeps the current multi-selection.
        tree.setSelectionPath(clickedPath);
      }

    }

  }
  
  /**
   * 
   * Returns the value for the <code>TreePath</code>.
   */
  protected Object getNodeValue(TreePath clickedPath) {
    // Subclasses can override this; by default the value is the path's last component, the clicked
    // node.
    return clickedPath.getLastPathComponent();
  }

}
