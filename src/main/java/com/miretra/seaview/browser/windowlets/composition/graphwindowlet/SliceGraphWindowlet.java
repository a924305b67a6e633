/*
 * Shows a graph source carried in a navigation event's payload and adds two group-by buttons to
 * the toolbar, each backed by its own CustomPartitioner. When a partitioner element is selected,
 * the custom partitioners at items 1 and 2 take it as their delegate, item 1 as a copy at level 0.
 * The decoration model is told whether a custom partitioner is the selected element.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.diagram.DefaultPartitioner;
import com.miretra.foundation.diagram.GraphSource;
import com.miretra.foundation.diagram.PartitionedModel;
import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.widgets.actions.Toolbar;

import org.jdom.Element;

/**
 * Shows a graph handed over in a navigation event.
 */

public class SliceGraphWindowlet extends GraphWindowlet {

  private static final String TOO_BIG_MESSAGE = "<html>Graph too big. Try the <b>auto-partition</b> or <b>Group by</b> options on the toolbar for a more manageable view, or select <b>Show as Matrix</b>";

  public SliceGraphWindowlet(RegionalController browser, Element state) {
    super(browser, state, TOO_BIG_MESSAGE);
  }

 /**
  * Adds the group-by partitioner choices to the toolbar
  */
  @Override
  protected void configureToolbar(ProjectBrowser browser, Toolbar toolBar)     {

    toolBar.addPartitioner(browser.getApplication().getToolbarFactory().createButton("Group by parent", "group-by-parent.gif"), new CustomPartitioner());
    toolBar.addPartitioner(browser.getApplication().getToolbarFactory().createButton("Group by design", "group-by-design.gif"), new CustomPartitioner());


  }

  /**
   * Sets delegate partitioner
   * @see CustomPartitioner
   */

  @Override
  protected void onNodeSelected(Partitioner element) {

    // Items 1 and 2 must be CustomPartitioner instances, or these casts throw ClassCastException.
    CustomPartitioner autoPartitioner = (CustomPartitioner)partitioner.getItemAt(1);
    CustomPartitioner customPartitioner = (CustomPartitioner)partitioner.getItemAt(2);

    // A non-null element must be a DefaultPartitioner, or the cast below throws.
    if(element != null)
    {
      customPartitioner.delegate = (DefaultPartitioner)element;
      // The clone keeps setLevel(0) off the shared delegate. For a selected partitioner at level
      // 3, item 2 keeps level 3 while item 1 partitions at level 0.
      autoPartitioner.delegate = (DefaultPartitioner)customPartitioner.delegate.clone();
      autoPartitioner.delegate.setLevel(0);
    }
    else
    {
      // With no element both delegates are cleared, so their partition calls log a warning and
      // return false until a new element arrives.
      autoPartitioner.delegate = null;
      customPartitioner.delegate = null;
    }

  }

/**
 * @see GraphWindowlet#createRootModel
 */
  @Override
  protected GraphSource createRootModel(NavigationEvent e) {

    // Any other payload, including none, yields null.
    if(e.getPayload() instanceof GraphSource) return (GraphSource)e.getPayload();
    else return null;

  }

  @Override
  protected boolean isDecorated()   {
    return true;
  }

  @Override
  protected boolean hasDetailPanel() {
    return false;
  }

/**
 * Tells the decoration model whether a custom partitioner is selected
 */

  @Override
  protected void onModelChanged() {
    boolean isCustom = getSelectedElement() instanceof CustomPartitioner;
    decorationModel.setCustom(isCustom);
  }


  /**
   * Double-clicks on nodes are accepted and ignored.
   */
  public void handleDoubleClick(ModelNode node) {

  }

/**
 * Partitioner that delegates to the partitioner set in onNodeSelected
 */

  private class CustomPartitioner implements Partitioner
  {

    DefaultPartitioner delegate;

    /**
     * Reports level 4 whatever the delegate's level is.
     */
    public int getLevel() {
      return 4;
    }

    public String getName() {
      return "Custom partitioner";
    }

    public boolean partition(PartitionedModel model)   {
      if( delegate != null ) return delegate.partition( model );
      else HeadwayLogger.warning(" Probable state error in SliceGraphWindowlet: auto-level partitioner not available");

      return false;
    }

  }


}
