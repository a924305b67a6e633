/*
 * Cuts the routing area into a grid of rectangles, one for each pairing of a line with a point
 * from the edge info's ArrangementData, and later copies each rectangle's data onto the grid cell
 * it belongs to. initialize sorts both lists, then walks lines as rows and points as columns,
 * placing each rectangle right after the previous one. It registers each rectangle with the graph
 * controller under a SegmentRef label carrying the segment and its row and column index.
 * finishCell reads those labels back for one cell, so it only finds data once initialize has run.
 * A nonzero PenaltyCalculator.interruptFlag stops either loop early.
 */
package y.layout.router.polyline;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import y.base.ChainList;
import y.geometry.Rectangle2D2;
import graph.layout.ordering.ArrangementData;
import graph.layout.ordering.GraphNode;
import graph.layout.ordering.NodeMetrics;
import graph.layout.ordering.OrderedPairs;

class GridCellStage extends AbstractPenaltyStage
{
    public void initialize(RoutingContext2 context, EdgeRouterStage stage) 
    {
        super.initialize(context, stage);

        ArrangementData data = ArrangementData.getData(context.getEdgeInfo());
        // Without ArrangementData no rectangles are registered, and finishCell then has no
        // SegmentRef labels to copy.
        if (data != null) 
        {
            final ChainList lines = data.getLines();
            final ChainList points = data.getPoints();
            
            // Sorts ascending by slack so row indices follow slack order; equal or NaN slacks
            // compare as 0 and keep no set order.
            lines.sort(new Comparator() 
            {
                public int compare(Object object0, Object object1) 
                {
                    double lineA = ((NodeMetrics)object0).getSlack();
                    double lineB = ((NodeMetrics)object1).getSlack();
                    if (lineA < lineB) 
                    {
                        return -1;
                    } else if (lineA > lineB) 
                    {
                        return 1;
                    }
                    return 0;
                }
            });
                
            // Sorts ascending by offset, which fixes the column index each point gets.
            points.sort(new Comparator() 
            {
                public int compare(Object object0, Object object1) 
                {
                    double pointA = ((GraphNode)object0).getOffset();
                    double pointB = ((GraphNode)object1).getOffset();
                    if (pointA < pointB) 
                    {
                        return -1;
                    } else if (pointA > pointB) 
                    {
                        return 1;
                    }
                    return 0;
                }
            });
            
            // register one rectangle per cell, laid out contiguously after the previous line and point
            NodeMetrics m2 = null;
            int r = 0;
            for (Iterator iterator = lines.iterator(); iterator.hasNext();) 
            {
                NodeMetrics m1 = (NodeMetrics)iterator.next();
                
                double minX;
                
                if (m2 != null) 
                {
                    minX = m2.getMaxX() + m2.getMinY();
                } else 
                {
                    minX = m1.getSlack();
                }
                
                double maxX = m1.getCost();
                
                // g2 is reset for each row, so the first column of every row starts from its
                // point's offset again.
                GraphNode g2 = null;
                int c = 0;
                for (Iterator iterator2 = points.iterator(); iterator2.hasNext();) 
                {
                    GraphNode g1 = (GraphNode)iterator2.next();
                    
                    if (PenaltyCalculator.interruptFlag != 0) break;
                    
                    double minY;
                    if (g2 != null) 
                    {
                        minY = g2.getWeight() + g2.getY();
                    } else 
                    {
                        minY = g1.getOffset();
                    }
                    
                    double maxY = g1.getCost();
                    
                    OrderedPairs segment = data.getSegment(g1, m1);
                    
                    Rectangle2D2 r2d = new Rectangle2D2(minX, minY, maxX, maxY);
                    
                    getGraphController().add(r2d, new SegmentRef(segment, r, c));
                    
                    // These setters overwrite the point's values on every row, so they only keep
                    // the bounds from the latest row.
                    g1.setWeight(minY);
                    g1.setY(maxY);
                    g2 = g1;
                    c++;
                }
                
                m1.setMaxX(minX);
                m1.setMinY(maxX);
                m2 = m1;
                r++;
                
                if (PenaltyCalculator.interruptFlag != 0) break;
            }
        }
    }
    
    /**
     * Label that links a registered rectangle to its segment, its row index (layer) and its column
     * index (position).
     */
    private static class SegmentRef 
    {
        private final OrderedPairs segment;
        private final int layer;
        private final int position;
        
        private SegmentRef(OrderedPairs segment, int layer, int position) 
        {
            this.segment = segment;
            this.layer = layer;
            this.position = position;
        }
    }

    public void finishCell(GridCell cell) 
    {
        // Pairs whose label is not a SegmentRef are skipped. If several match, the last one's
        // values stay in the cell, and an interrupt is only checked after a match.
        for (Iterator it = ((List) getGraphController().getPairs(cell)).iterator(); it.hasNext();) 
        {
            RectObjectPair r2p = (RectObjectPair)it.next();
            if (r2p.getLabel() instanceof SegmentRef) 
            {
                SegmentRef ref = (SegmentRef)r2p.getLabel();
                
                cell.put(DataKeys.SEGMENT, ref.segment);
                cell.put(DataKeys.POSITION, new Integer(ref.position));
                cell.put(DataKeys.LAYER, new Integer(ref.layer));
                
                if (PenaltyCalculator.interruptFlag != 0) break;
            }
        }
    }
}
