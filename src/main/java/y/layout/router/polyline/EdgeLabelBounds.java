/*
 * Registers a padded rectangle for the port labels of every node in a shared spatial store, then
 * gathers the labels that fall into each grid cell. initialize always runs the superclass setup,
 * but adds items only when the context reports labelling, and it wraps each label in a private
 * holder. finishCell later asks the controller for a cell's items, keeps only those holders, and
 * stores the unwrapped labels on the cell under NODE_LABELS. hasLabels is shared by both methods.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import y.base.NodeCursor;
import y.geom.Rectangle;
import layout.sequence.LayoutGraph;
import layout.sequence.PortLabel;

class EdgeLabelBounds extends AbstractPenaltyStage {
   private static final double LABEL_MARGIN = 3.0D;
   /**
    * Set by initialize; when false, finishCell leaves cells untouched.
    */
   boolean hasLabels;

   public void initialize(RoutingContext2 routing, EdgeRouterStage warehouse) {
      int flag = PenaltyCalculator.controlFlag;
      super.initialize(routing, warehouse);
      this.hasLabels = routing.getContext().hasLabelling();
      if(!this.hasLabels) {
         return;
      }

      LayoutGraph graph = routing.getEdgeInfo();
      NodeCursor nodes = graph.nodeCursor();

      while(nodes.valid()) {
         PortLabel[] labels = graph.getPortLabels(nodes.node());

         for(int i = 0; i < labels.length; ++i) {
            PortLabel label = labels[i];
            Rectangle bounds = boundsOf(label);
            warehouse.addItem(bounds, new EdgeLabelBounds.LabelHolder(label));

            if(flag != 0) {
               break;
            }
         }

         nodes.next();

         if(flag != 0) {
            return;
         }
      }
   }

   /**
    * Grows the label box by 3 on every side, so width and height each grow by 6: a box at (10, 20)
    * sized 40 by 10 becomes (7, 17) sized 46 by 16.
    */
   private static Rectangle boundsOf(PortLabel label) {
      Rectangle labelBounds = label.getBox();
      return new Rectangle(labelBounds.getX() - 3.0D, labelBounds.getY() - 3.0D, labelBounds.getWidth() + 6.0D, labelBounds.getHeight() + 6.0D);
   }

   public void finishCell(GridCell cell) {
      int flag = PenaltyCalculator.controlFlag;
      if(this.hasLabels) {
         List results = this.getGraphController().getAllItems(cell);
         Iterator iterator = results.iterator();
         ArrayList labels = new ArrayList();

         while(iterator.hasNext()) {
            RectObjectPair pair = (RectObjectPair)iterator.next();
            // Only holders created by this class are taken; other items of the cell are ignored.
            if(!(pair.getLabel() instanceof EdgeLabelBounds.LabelHolder)) {
               continue;
            }

            labels.add(((EdgeLabelBounds.LabelHolder)pair.getLabel()).label);

            if(flag != 0) {
               return;
            }

            if(flag != 0) {
               break;
            }
         }

         // Empty results are not stored, so the key stays absent on cells without labels.
         if(labels.size() > 0) {
            cell.put(DataKeys.NODE_LABELS, labels);
         }
      }

   }

   private static class LabelHolder {
      private final PortLabel label;

      private LabelHolder(PortLabel label) {
         this.label = label;
      }
   }
}
