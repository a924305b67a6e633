/*
 * Shows several list viewers as tabs in one tabbed pane. Every viewer is also a ControllerView
 * built with the same controller, so each one attaches to selections on its own. Attaching this
 * view runs onBeforeShow, a walk over the scoped graph levels that reports single-item levels to
 * onItem, then onAfterShow. Detaching runs onClear then onLoad. All hooks do nothing here, so
 * subclasses override them, and they can use reloadViewers to refill every tab.
 */
package com.miretra.widgets.graphview.lists;

import com.miretra.foundation.graph.NodeKeyIterator;
import com.miretra.foundation.model.GraphLevel;
import com.miretra.foundation.model.NodeEntry;
import com.miretra.foundation.model.ViewState;
import com.miretra.widgets.graphview.ControllerView;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.graphview.GraphSelection;
import com.miretra.widgets.graphview.SelectionEvent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * A container for list viewers that displays multiple
 * tabs.
 *
 */

public class TabbedViewer extends ControllerView {

  protected final List viewers = new ArrayList();
  protected final JTabbedPane tabs = new JTabbedPane();

  public TabbedViewer(GraphController controller, boolean setup) {
    super(controller);
    // Not focusable, so keyboard focus goes to the tables inside the tabs.
    tabs.setFocusable(false);
    if (setup) {
      addViewer(new ItemListViewer(controller, true), "Items");
      addViewer(new DependencyListViewer(controller, true), "Dependencies");
    }
  }

  @Override
  public Component getComponent() {
    return tabs;
  }

  public final JTabbedPane getTabs() {
    return tabs;
  }
  
  public final ListViewer getSelectedViewer() {
    // Tab indexes match list positions because addViewer appends to both in the same order.
    return (ListViewer)viewers.get(tabs.getSelectedIndex());  
  }

  public final void addViewer(ListViewer viewer, String tab) {
    viewers.add(viewer);
    tabs.add(viewer.getComponent(), tab);
  }

  @Override
  protected void clearState(ViewState state) {
    onClear();
    // onLoad always follows onClear, even when clearing.
    onLoad();
  }

  @Override
  protected void applyState(ViewState state) {
    onBeforeShow();
    showItems(state);
    onAfterShow();
  }

  @Override
  public void selectionChanged(SelectionEvent evt) {
  }

  protected void showItems(ViewState state) {
    // Always uses the selection's scoped state, whether or not this view was set to scoped.
    showItemsOf(((GraphSelection)state.getView()).viewState(true).getRoot());
  }

  private final void showItemsOf(GraphLevel node) {

    NodeKeyIterator iterator = node.getGraph().getNodes();
    while (iterator.hasNext()) {
      NodeEntry root = (NodeEntry)iterator.next();
      GraphLevel child = root.getNode().getChildLevel();
      if (child != null) {
        // A child level of size 1 is passed to onItem as a level; larger levels are walked
        // further, and nodes without a child level are skipped.
        if (child.getSize() == 1) { // single item
          onItem(child);
        } else { // recurse
          showItemsOf(child);
        }
      }
    }

  }

  /**
   * With a null node, each viewer's reload falls back to the root of its own attached state.
   */
  protected void reloadViewers(GraphLevel node) {
    for (Iterator i = viewers.iterator(); i.hasNext();) {
      ((ListViewer)i.next()).reload(node);
    }
  }

  protected void onClear() {}
  protected void onLoad() {}
  protected void onBeforeShow() {}
  protected void onItem(GraphLevel item) {}
  protected void onAfterShow() {}

}
