/*
 * Shows a graph as a diagram on a DiagramCanvas and fills the base class layout with it. The
 * constructor builds the canvas and attaches a node decorator, a filter binding and a mouse
 * listener. Only then does it call layoutPanels, which needs the canvas's overview and progress
 * indicator. Thermometer values, selection refreshes and image export go to the canvas, and the
 * canvas asks this windowlet for its label text, so the too-big message uses this windowlet's
 * label.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.diagram.GraphContext;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.browser.common.DecorationModel;
import com.miretra.seaview.browser.common.DisplayFilter;
import com.miretra.seaview.browser.common.thermometer.ThermometerSource;
import com.miretra.seaview.browser.windowlets.composition.NodeDecorator;
import com.miretra.widgets.graph.GraphOptions;
import com.miretra.widgets.graph.diagram.DiagramCanvas;
import com.miretra.widgets.graph.diagram.DiagramDataSource;
import com.miretra.widgets.graph.diagram.DiagramFilterBinding;
import com.miretra.widgets.graph.diagram.DiagramNode;

import edu.umd.cs.piccolo.PNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Graph view that displays its graph as a diagram.
 */

public class DiagramWindowlet extends AbstractGraphViewWindowlet {
  private final DiagramCanvas canvas;  
  
  
  public DiagramWindowlet(
      GraphHost host, 
      RegionalController browser,
      GraphOptions toolbarModel,
      String label, 
      ThermometerSource sourceForThermo, 
      int extraLayers,
      DecorationModel loadedDecorationModel,
      DisplayFilter filter,
      boolean showOverview)
  {
    super(host, browser, toolbarModel, label, sourceForThermo);
    
    // A DiagramView rather than a plain DiagramCanvas, so the canvas label text comes from
    // getLabelText of this windowlet.
    canvas = new DiagramView(toolbarModel, extraLayers, showOverview);
    canvas.setDecorator(new NodeDecorator(projectBrowser, loadedDecorationModel));
    
    new DiagramFilterBinding(filter, canvas);
        
    canvas.getCanvas().addMouseListener(new DiagramMouseListener());
        
    layoutPanels(canvas, new DiagramDataSource(canvas.getCanvas()), canvas.getOverview(),canvas.getProgressIndicator());
    
  }
  
  @Override
  protected com.miretra.widgets.graph.GraphComponent getGraphComponent() {
    return this.canvas;
  }

  /**
   * The most dependencies the diagram is drawn with, for a partitioned and an unpartitioned graph.
   * The canvas draws the graph unpartitioned, so the unpartitioned limit is the one it applies.
   */
  private final int[] maxEdges = {Integer.MAX_VALUE, Integer.MAX_VALUE};

  public int getMaxEdges(boolean partitioned) {
    return maxEdges[partitioned ? 1 : 0];
  }

  /**
   * Both limits start at Integer.MAX_VALUE. setMaxEdges(true, 500) only records 500 in slot 1,
   * while setMaxEdges(false, 500) records it in slot 0 and also hands it to the canvas.
   */
  public void setMaxEdges(boolean partitioned, int max) {
    maxEdges[partitioned ? 1 : 0] = max;
    if (!partitioned) canvas.setMaxEdges(max);
  }

  /** The whole diagram, not only the part in sight. */
  @Override
  public java.awt.image.BufferedImage createImage() {
    return new com.miretra.widgets.graphics.export.DiagramExporter(canvas.getCanvas()).createImage();
  }
  
  // thermo related methods
  @Override
  public int getThermometerValue(boolean incoming) {
    return canvas.getThermometerValue(incoming);
  }
  @Override
  public void setThermometerValue(boolean incoming, int value) {
    canvas.setThermometerValue(incoming, value);
  }    

  /**
   * Called from the base class after the actions are updated on a decoration change; redrawing the
   * decorations is all this view does.
   */
  @Override
  protected void onSelectionChanged(ViewUpdate change) {
    canvas.refreshDecorations();
  }
  
  // overrides getLabelText to use the windowlet's label text
  private class DiagramView extends DiagramCanvas {

    DiagramView(GraphOptions toolbarModel, int extraLayers, boolean showOverView) {
      super(toolbarModel, extraLayers, showOverView);
    }
    
    @Override
    protected String getLabelText(ViewNode gv, GraphContext mc) {
      return DiagramWindowlet.this.getLabelText(gv, mc);
    }
    
  }
  
  /**
   * A press anywhere on the canvas tells the host the graph changed. A left double-click over a
   * DiagramNode sends that node's graph event to onGraphEvent.
   */
  private class DiagramMouseListener extends MouseAdapter {
    
    @Override
    public void mousePressed(MouseEvent e) {  
      host.onGraphChanged();
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
      if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
        
        // The node comes from the Piccolo input manager's mouse-over pick, not from the event
        // position. A double-click on empty space or on a node that is not a DiagramNode does
        // nothing.
        PNode pickedNode =  canvas.getCanvas().getRoot().getDefaultInputManager().getMouseOver().getPickedNode();
        
        if(pickedNode instanceof DiagramNode) {
          DiagramNode dn = (DiagramNode)pickedNode;
          onGraphEvent(dn.getGraphEvent());
        }
      }
    }
    
  }

}
