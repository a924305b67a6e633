/*
 * Read-only diagram viewer that switches a CardPanel between three views: the inherited diagram
 * view, an embedded GraphEdgeViewerWindowlet for a selected link, and a hint label for a selected
 * cell. updateUI2 dispatches on DiagramBrowserEvent. An item with a parent is resolved to its
 * container in `diagram.view` and shown; otherwise a link opens the edge viewer, a cell shows the
 * hint, and anything else clears the diagram. showPanel keeps `viewPanel` in step by moving the
 * west and center components of the outgoing and incoming views, then refreshes the title. Open,
 * close, save and restore are forwarded to the edge viewer, and open and close also add and remove
 * this viewer as a listener of the diagram generator.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.graph.EdgeModel;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.ops.CellEditOp;
import com.miretra.foundation.layering.ops.CellMoveOp;
import com.miretra.foundation.layering.ops.LayerEditOp;
import com.miretra.foundation.layering.ops.LayerMoveOp;
import com.miretra.foundation.layering.ops.RenameCellOp;
import com.miretra.foundation.layering.ops.StyleEditOp;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.levelizing.LevelizedStructureMap.GeneratedMapNode;
import com.miretra.foundation.restructuring.model.Restructuring;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.composition.GraphEdgeViewerWindowlet;
import com.miretra.seaview.browser.windowlets.diagrams.DiagramBrowserEvent;
import com.miretra.util.properties.Options;
import com.miretra.widgets.panels.CardPanel;
import com.brivimex.api.session.ModelSession;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jdom2.Element;

public class CodemapPADiagramViewerWindowlet extends CodemapDiagramViewerWindowlet {

   /**
    * The card that is current decides the subtitle and which west and center components sit in
    * viewPanel.
    */
   protected final CardPanel cardPanel = new CardPanel();

   //for showing a dependency breakout chosen on a diagram
   protected final GraphEdgeViewerWindowlet edgeViewer;

   //hint text shown for cell selections
   protected final JLabel hintLabel;


   public CodemapPADiagramViewerWindowlet(RegionalController controller, Element xml) {

      super(controller, xml, false);

      //edge viewer for link selections
      edgeViewer = new GraphEdgeViewerWindowlet(controller, null) {

         @Override
         protected EdgeModel createEdgeModel(BrowserEvent be) {

            // Only a DiagramBrowserEvent yields an edge model, built from its link cast to
            // LockableLink; other events give null.
            if (be instanceof DiagramBrowserEvent) {
               DiagramBrowserEvent dbe = (DiagramBrowserEvent)be;
               return new EdgeModel((LockableLink)dbe.getLink(), false);
            }
            return null;
         }

         @Override
         protected String getOptionsName() {
            // A separate options name keeps the edge viewer's settings apart from this viewer's
            // key.
            return "CodemapPADiagramViewerWindowlet.edgeViewer";
         }

         @Override
         protected String getHeaderText() {
            return "";
         }
      };

      hintLabel = new JLabel("<html><p>Select a leaf cell in the Specified panel to see its contents here.</p>");
      hintLabel.setVerticalAlignment(SwingConstants.TOP);
      hintLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // edgeViewer must be assigned before this first showPanel call, because showPanel
      // dereferences it.
      showPanel(diagramView);
   }

   @Override
   public final Component getComponent() {
      return cardPanel;
   }

   @Override
   public String getSubtitle() {
      // Returns "Dependency breakout" while the edge viewer is shown and "Unspecified" for every
      // other card.
      if (cardPanel.getCurrent() == diagramView) {
         if (diagram.view != null && !diagram.view.isSpecified()) {
            return "Unspecified";
         }
         return "Unspecified";
      }
      else if (cardPanel.getCurrent() == edgeViewer.getComponent()) {
         return "Dependency breakout";
      }
      else if (cardPanel.getCurrent() == hintLabel) {
         return "Unspecified";
      }
      else return "Unspecified";
   }

   @Override
   public boolean isReadOnly() {
      return true;
   }

   @Override
   public ModelSession getModelSession() {
      return controller.getModelSession();
   }

   @Override
   public Restructuring getRestructuring() {
      return controller.getRestructuring();
   }

   //register with the diagram generator
   @Override
   protected void onHiViewOpened(HiViewContext context) {

      // Resets to the diagram view and opens the edge viewer before the parent opens; the
      // generator listener is added last, and only when a generator exists.
      showPanel(diagramView);

      edgeViewer.open(context);
      super.onHiViewOpened(context);

      if (controller.getDiagramGeneration() != null && controller.getDiagramGeneration().getGenerator() != null) {
         controller.getDiagramGeneration().getGenerator().addListener(this);
      }
   }

   @Override
   protected void onHiViewClosed(HiViewContext context) {

      // Teardown runs before the parent's close: back to the diagram view, close the edge viewer,
      // then detach from the generator.
      if (cardPanel != null) showPanel(diagramView);
      if (edgeViewer != null) edgeViewer.close(context);
      if (controller.getDiagramGeneration() != null && controller.getDiagramGeneration().getGenerator() != null) {
         controller.getDiagramGeneration().getGenerator().removeListener(this);
      }

      super.onHiViewClosed(context);
   }

   @Override
   protected HiViewObject getContainerItem(HiViewObject selectedItem) {
      // The selected item is used as its own container, with no parent lookup.
      return selectedItem;
   }

   // this overrides parent to handle generated diagrams.
   @Override
   protected void fireSelectionUpdate(LayeringEvent layeringEvent, HiViewObject container, LayeredObject[] actualSelection) {

      // Generated map nodes keep the parent's handling. For other targets the selection is
      // dropped, the listed cell, layer and style edits leave the diagram untouched, and any other
      // edit resets to the diagram view and rebuilds from the root item. That rebuild event's
      // source is the layering event, not this viewer, so updateUI2 does not skip it.
      if (layeringEvent.getTarget() instanceof GeneratedMapNode) {
         super.fireSelectionUpdate(layeringEvent, container, actualSelection);
      }
      else {
         actualSelection = null;

         //these edits leave the diagram as it is
         if (layeringEvent instanceof CellEditOp) {
         }

         else if (layeringEvent instanceof RenameCellOp) {
         }

         else if (layeringEvent instanceof CellMoveOp) {
         }

         else if (layeringEvent instanceof LayerEditOp) {
         }

         else if (layeringEvent instanceof LayerMoveOp) {
         }

         else if (layeringEvent instanceof StyleEditOp) {
         }

         else {
            showPanel(diagramView);
            updateUI2(new DiagramBrowserEvent(layeringEvent, diagram.getRootItem(), actualSelection), false);
         }
      }
   }

   @Override
   protected void updateUI2(BrowserEvent be, boolean clear) {

      // Events fired by this viewer are ignored.
      if (be != null && be.getSource() == this) {
         return;
      }

      //resolve the event to a container diagram where possible
      if (be instanceof DiagramBrowserEvent) {
         final DiagramBrowserEvent edgeEvent = (DiagramBrowserEvent)be;
         // currentItem is set from the event before any check, so it changes even when the event
         // ends up clearing the diagram.
         currentItem = edgeEvent.getDiagramItem();

         if (currentItem != null &&
             !currentItem.isDetached() &&
             currentItem.getParent() != null) {

            //get real container
            HiViewObject containerItem = null;
            if (diagram.view != null) {
               // The container is found by the parent's string form and is used only when it
               // reports itself as a container.
               containerItem = diagram.view.findItem(currentItem.getParent().toString());
            }

            if (containerItem != null && containerItem.isContainer()) {
               BrowserEvent diagEvent = new BrowserEvent(be.getSource(), containerItem);
               // Old contents are cleared before the parent loads the container diagram.
               diagram.setContents(null, false);
               showPanel(diagramView);
               super.updateUI2(diagEvent, clear);
               optionsBar.update(true);
               return;
            }
         }
         else if (edgeEvent.getLink() != null) {
            edgeViewer.onBrowserEvent(edgeEvent);
            showPanel(edgeViewer.getComponent());
            return;
         }
         else if (edgeEvent.getCell() != null) {
            showPanel(hintLabel);
            return;
         }

         //otherwise clear the diagram
         try {
            // Exceptions while clearing are swallowed, leaving the diagram view shown.
            showPanel(diagramView);
            super.updateUI2((BrowserEvent)null, clear);
            optionsBar.update(true);
         }
         catch (Exception ex) { }
      }
      else if (be == null) {
         try {
            showPanel(diagramView);
            super.updateUI2((BrowserEvent)null, clear);
            optionsBar.update(true);
         }
         catch (Exception ex) { }
      }
   }

   private void showPanel(Component panel) {

      // Switching to the card that is already shown does nothing, so components are not removed
      // and re-added.
      if (panel == cardPanel.getCurrent()) return;

      // The outgoing view's west and center components are removed from viewPanel before the
      // incoming view's are added. The hint label adds none, so viewPanel is left without either.
      if (cardPanel.getCurrent() == edgeViewer.getComponent()) {
         viewPanel.remove(edgeViewer.getWestComponent());
         viewPanel.remove(edgeViewer.getCenterComponent());
      }
      if (cardPanel.getCurrent() == diagramView) {
         viewPanel.remove(getWestComponent());
         viewPanel.remove(getCenterComponent());
      }

      if (panel == diagramView) {
         viewPanel.add(getWestComponent(), BorderLayout.WEST);
         viewPanel.add(getCenterComponent(), BorderLayout.CENTER);
      }
      else if (panel == edgeViewer.getComponent()) {
         viewPanel.add(edgeViewer.getWestComponent(), BorderLayout.WEST);
         viewPanel.add(edgeViewer.getCenterComponent(), BorderLayout.CENTER);
      }

      cardPanel.setCurrent(panel);
      // Refreshes the title so getSubtitle reflects the new card.
      refreshTitle();
   }

   @Override
   public void save(Options options) {
      // Both viewers save into the same options; the edge viewer uses its own name within them.
      super.save(options);
      if (edgeViewer != null) {
         edgeViewer.save(options);
      }
   }

   @Override
   public void restore(Options options) {
      super.restore(options);
      if (edgeViewer != null) {
         edgeViewer.restore(options);
      }
   }

   @Override
   protected String getOptionsKey() {
      return "CodemapPADiagramViewerWindowlet";
   }
}
