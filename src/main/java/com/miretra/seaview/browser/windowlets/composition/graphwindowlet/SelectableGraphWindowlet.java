/*
 * Passes selection in a graph component on to the browser. The constructor registers the windowlet
 * as a listener on the toolbar model. A refresh, or a finished selection in this windowlet's own
 * component, sends a navigation event for the host graph's root. A selection also clears the host
 * and asks it to show the primary node. Browser actions run through ViewActions, which applies the
 * toolbar model's filter text first.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.diagram.SelectionItem;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.BrowserActions;
import com.miretra.widgets.NodeLookup;
import com.miretra.widgets.graph.GraphOptions;
import com.miretra.widgets.graph.GraphViewEvent;
import com.miretra.widgets.graph.GraphViewListener;
import com.miretra.widgets.graph.GraphViewState;
import com.miretra.widgets.graph.SelectionEvent;

import javax.swing.Action;

/**
 * Base class for graph views that pass selections made in the graph on to
 * the browser.
 */

public abstract class SelectableGraphWindowlet extends GraphView implements GraphViewListener
{
  
  protected final GraphOptions toolbarModel;
  public final BrowserActions actions;

  public SelectableGraphWindowlet(
      GraphHost host, 
      RegionalController browser, 
      GraphOptions toolbarModel)
  {
    super(host, browser);
    this.toolbarModel = toolbarModel;
    this.actions =  new ViewActions(projectBrowser);
    toolbarModel.addListener(this);
  }

  protected abstract com.miretra.widgets.graph.GraphComponent getGraphComponent();
  
  /**
   * Graph view manager events
   */

  public final void onRefresh(GraphViewState g) {
    fireSelection();
  }

  public final void onIgnore(GraphViewState g)       {}

  public final void onSelection(SelectionEvent e) {

    // Adjusting events and events from any other component are skipped, so only a completed
    // selection here clears the host and navigates.
    if(!e.isAdjusting())
      if(e.getSource() == getGraphComponent()) {
        host.clear();
        fireSelection();
        // pass the selected node to the host
        SelectionItem uc = e.getView().getSelectionModel().getPrimary();
        // Only a GraphNode primary that maps to a model node is shown. Other selections still
        // clear the host and fire navigation.
        if(uc instanceof GraphNode) {
          ModelNode nd = NodeLookup.toModelNode(((GraphNode)uc));
          if(nd != null) {
 
            host.showNode(nd);
          }
        }          
      }

  }
  
  public final void onViewEvent(GraphViewEvent e)         {}
  public final void onViewChanged(GraphViewState g)        { }

  /**
   * This is a helper method that sends a 'selection' event back up to the
   * browser.
   */
  private void fireSelection() {
    // Nothing is sent while the host has no graph. Otherwise the event names the graph's root
    // node, not the selected node, together with the component's scope.
    if(host.getGraph() != null)
    {
      Scope scope = getGraphComponent().getScope();
      navigator.navigate(new NavigationEvent(this, host.getGraph().getRootNode(),null, scope,false));

    }
  }
  
  // applies the toolbar model's filter before performing an action
  private class ViewActions extends BrowserActions {
    ViewActions(ProjectBrowser browser) {
      super(browser);
    }
    @Override
    public void performAction(Action action) {
      String filter = SelectableGraphWindowlet.this.toolbarModel.getFilterSpec().getText();
      // A null filter text leaves the handler's filter as it was.
      if (filter!=null) actionHandler.setFilter(filter);
      super.performAction(action);
    }
  }


  
}
