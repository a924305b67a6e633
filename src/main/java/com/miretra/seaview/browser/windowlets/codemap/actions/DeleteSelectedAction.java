/*
 * Deletes a mixed selection by gathering view nodes and applying one delete restructuring task
 * through the application's restructuring manager, not by removing layering elements directly. The
 * constructor binds to the current codemap's layering model and hands each item to resolveModel.
 * applyChanges reads the inherited items: groups are expanded with Chain.collectNodes, plain cells
 * give their model node, runtime elements pass through an adapter, and view nodes are used as they
 * are. On success every element of the model is attached; on failure the error string is shown in
 * a dialog.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Dependency;
import com.miretra.foundation.layering.ops.DeleteOp;
import com.miretra.foundation.layering.runtime.RuntimeElement;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.restructuring.RestructuringFactory;
import com.miretra.foundation.restructuring.RestructuringTask;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.widgets.adapters.RuntimeElementAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DeleteSelectedAction extends DeleteOp {

  protected BrowserView browser;
  
  /**
   * A null collection is allowed and leaves nothing to resolve.
   */
  public DeleteSelectedAction(BrowserView browser, Collection items) {
    super(browser.getApplication().getCodemapManager().getCurrentCodemap().getLayeringModel());
    this.browser = browser;
    if (items!=null) {
      for (Iterator iter = items.iterator(); iter.hasNext();) {
        resolveModel(iter.next());
      }
    }
  }
  
  @Override
  public boolean canApply() {
    return false;
  }
  
  @Override
  public boolean isCancelable() {
    return true;
  }
  
  @Override
  public boolean needsRefresh() {
    return false;
  }
  
  @Override
  public boolean isCreating() {
    return true;
  }
  
  
  @Override
  public void applyChanges() {
    List toDelete = new ArrayList();
    for (Iterator iter = items.iterator(); iter.hasNext();) {
      Object next = iter.next();
      
      if (next instanceof Cell) {
        if (((Cell)next).isGroup()) {
              // For a plain cell the contains check keeps a node shared by several cells from
              // being listed twice.
              Chain.collectNodes((Cell)next, toDelete);
            } else if (((Cell)next).getModelRef()!=null && ((Cell)next).getModelRef().getNode()!=null && !toDelete.contains(((Cell)next).getModelRef().getNode())) {
              toDelete.add(((Cell)next).getModelRef().getNode());
            }
      } else if (next instanceof RuntimeElement) {
        // Runtime elements are turned into nodes by RuntimeElementAdapter.toNode(true) before they
        // join the list.
        toDelete.add(new RuntimeElementAdapter((RuntimeElement)next).toNode(true));
      } else if (next instanceof ViewNode) {
        toDelete.add(next);
      }
      
    }
    
    // With nothing collected no task is made, since a delete task needs at least one segment.
    if (toDelete.size()>0) {
      // don't allow delete tasks with no segments
      try {

            RestructuringTask t = createDeleteTask(toDelete);
          
            // The manager returns null on success or an error message, which is shown later on the
            // event thread.
            final String error = browser.getApplication().getRestructuringManager().apply(t);
            if (error!=null) {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  JOptionPane.showMessageDialog(browser.getApplication().getMainWindow().getFrame(),
                                                error,
                                                "Delete",
                                                JOptionPane.ERROR_MESSAGE);
                }
              });
            } else {
              // On success every element the model collects is attached, not only the deleted
              // ones.
              getAttachments().addAll((List)model.collectElements(true,true,true));
            }
          } catch (Exception e) {
            // Exceptions are rethrown unchecked, so the caller of applyChanges sees the failure.
            throw new RuntimeException(e);
          }
    }
  }

  /**
   * Subclasses can override this to build a different task from the same node list.
   */
  protected RestructuringTask createDeleteTask(List toDelete) {
    return RestructuringFactory.createDelete(toDelete);
  }
  
  /**
   * This operation never deletes elements itself; any call from the base class fails with
   * IllegalStateException.
   */
  @Override
  protected void deleteElement(Cell element) {
    throw new IllegalStateException("Should never be called");
  }
  
  @Override
  protected void deleteDependency(Dependency dependency) {
    throw new IllegalStateException("Should never be called");
  }

 
}
