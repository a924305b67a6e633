package com.miretra.widgets.graphview;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.NodeKeyIterator;
import com.miretra.foundation.model.EdgeFact;
import com.miretra.foundation.model.GraphFact;
import com.miretra.foundation.model.GraphViewBase;
import com.miretra.foundation.model.NodeFact;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.model.Selection;
import com.miretra.foundation.model.ViewItem;
import com.miretra.foundation.model.ViewState;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents the selection of items within a <code>CollabGraph</code>.
 */

public class GraphSelection extends GraphViewBase {

  public final GraphController controller;

  private Scope scope; 

  private Selection selection = new Selection();
  private String label;  

  GraphSelection(CollabGraph graph, GraphController controller, Scope scope) {
    super(graph);
    this.controller = controller;
    this.scope = scope;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public ViewState viewState(boolean considerScope) {
    return super.createState(considerScope ? scope : null);
  }

  public void setScope(Scope scope) {
    this.scope = scope;
    // Views read the scope when they attach, so they are refreshed to pick up the new one.
    this.controller.refreshViews();
  }

  public Scope getScope() {
    return scope;
  }

  /**
   * If the controller has mode 3 set and the selection is currently
   * empty, previews the given node and broadcasts it to listeners.
   */
  public synchronized void selectNode(ControllerListener source, ViewItem node) {
    
    // check that the mode is enabled and there is no current selection
    if (selection.size() == 0 &&
        controller.hasMode(3)) {

      // construct selection list
      Selection nodes = new Selection();
      if (node != null) {
        nodes.add(node);
      }
      
      // reset and broadcast      
      updateSelection(source, nodes, true, true);
      
    }
    
  }
  
  public synchronized void selectItem(ControllerListener source, Object item) {

    // find maps the given object to its graph fact; an unknown item leaves the selection, the
    // flags and the listeners untouched.
    GraphFact selectedItem = (GraphFact)getGraph().find(item);
    if (selectedItem != null) {
      selection = new Selection();
      selection.add(selectedItem);
      // Only this item's flags change here; other facts keep the selected flag from the previous
      // selection. It is made visible again and marked selected.
      updateItem(selectedItem, selection, false, false);
      notifyChanged();

      controller.fireSelectionChanged(new SelectionEvent(source, this, false));
    }
  }
    
  /**
   * @param source the controller listener originating the event,
   * so that this listener is not fired upon.
   */
  public synchronized void applySelection(ControllerListener source, Selection newSelection) {

    // An equal selection is skipped, so re-applying the current selection fires no event.
    if (!selection.equals(newSelection)) {
      updateSelection(
        source, newSelection,
        false, controller.hasMode(2)
      );
    }
  }

  /**
   * @param preview determines whether selection is only
   * previewed or applied 
   */
  private void updateSelection(ControllerListener source, Selection newSelection,
      boolean preview, boolean collect) {

    // Facts to make visible again: the selected items plus their neighbours. This is filled only
    // when collect is set.
    Set collectedItems = new HashSet();

    // update the selection flags of all node facts
    NodeKeyIterator nodes = getGraph().getNodes();
    while (nodes.hasNext()) {
      NodeFact node = (NodeFact)nodes.next();
      // With collect set and a non-empty selection, every fact is hidden here first. Only the
      // collected ones are shown again below.
      boolean selected = updateItem(node, newSelection, collect, preview);
      if (collect && selected) {
        collectNode(collectedItems, node);
      }
    }

    // update the selection flags of all edge facts
    EdgeIterator edges = getGraph().getEdges();
    while (edges.hasNext()) {
      EdgeFact edge = (EdgeFact)edges.next();
      boolean selected = updateItem(edge, newSelection, collect, preview);
      if (collect && selected) {
        collectEdge(collectedItems, edge);
      }
    }

    // un-hide collected items
    if (collectedItems.size() > 0) {
      for (Iterator i = collectedItems.iterator(); i.hasNext();) {
        GraphFact item = (GraphFact)i.next();
        item.getFactFlags().setHidden(false);
      }
    }

    // if selection complete, set it into place
    if (!preview) {
      // A preview changes no selected flags and keeps the stored selection. That stored selection
      // stays empty, so selectNode can keep previewing.
      this.selection = newSelection;
    }

    // notify listeners (always -- to refresh component)
    notifyChanged();
    controller.fireSelectionChanged(new SelectionEvent(source, this, preview));

  }

  private boolean updateItem(GraphFact item, Selection newSelection, boolean collect, boolean preview) {
 
    // set to hidden if collecting and not empty selection
    item.getFactFlags().setHidden(collect && newSelection.size() > 0);

    // is this item selected?
    boolean selected = newSelection.contains(item);

    // if not preview, also set item flag
    if (!preview) { 
      item.getFactFlags().setSelected(selected);
    }
    
    return selected;
    
  } 
  
  private void collectNode(Set items, NodeKey node) {
    
    items.add(node);
    
    // collect edges
    for (byte dir=0;dir<2;dir++) {
      // Both directions, 0 and 1, are walked. A selected node reveals every edge touching it and,
      // through collectEdge, the node at the other end.
      EdgeIterator edges = node.getEdges(dir);
      while (edges.hasNext()) {
        collectEdge(items, edges.next());
      }
    }
    
  }
  
  private void collectEdge(Set items, Edge edge) {
    
    // An edge always brings both end nodes with it.
    items.add(edge);
    
    // first and last nodes
    items.add(edge.from);
    items.add(edge.to);
    
  }
  
/**
 * Returns a defensive copy of the current selection.
 */

  public Selection getSelection() {
    return new Selection(selection);
  }

  /** Same as {@link #getSelection()}. */
  public Selection getSelectionModel() {
    return getSelection();
  }

}
