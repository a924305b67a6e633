/*
 * Adds a route penalty only when the source and target bounds overlap, allowing a 1e-6 tolerance.
 * In that case initialize builds X and Y intervals for the source bounds and for the target
 * bounds, widens the target ones by margin, and sets the penalty to the smaller of the node
 * crossing cost and twice the bend cost. heuristicPenalty charges that amount to search nodes
 * whose cell lists the current edge's node as a source or target port and that pass both band
 * checks. assignSide sets flag B on nodes, and a flagged parent both disables the heuristic for
 * its children and passes the flag on to them. isApplicable accepts a node only if it has node
 * info and, while active, only if it is flagged.
 */
package y.layout.router.polyline;

import java.util.List;
import y.base.Node;
import y.geometry.Rectangle2D2;
import layout.sequence.LabelSide;

class IntersectionPenalty
    extends PenaltyCalculator
    implements PortSide
{
    
    /**
     * Set only in initialize; while false, every other method does nothing, or accepts every node
     * that has node info.
     */
    private boolean active;
    
    private static final double EPSILON = 1.0E-6;
    
    private double margin;    
    private Interval sourceRangeX;
    private Interval sourceRangeY;
    private Interval targetRangeX;
    private Interval targetRangeY;
    private int penalty;

    
    protected void setContext(RoutingContext2 context)
    {
        super.setContext(context);
        // Distance by which the target intervals are widened on every side in initialize.
        margin = getContext().getContext().id();
    }
    
    protected void reset()
    {
        super.reset();
        
        sourceRangeX = null;
        sourceRangeY = null;
        targetRangeX = null;
        targetRangeY = null;
    }
        
    /**
     * @param context a {@link y.layout.router.polyline.RoutingContext} instance.
     */
    protected void initialize(RoutingContext context)
    {
        active = overlapsTerminals();
        if (active)
        {
            Rectangle2D2 bounds = context.getTarget().getBounds();
            Rectangle2D2 srcBounds = getLayoutInfo().getSource().getBounds();

            sourceRangeX = new Interval(srcBounds.getX(), srcBounds.getX() + srcBounds.getWidth());
            sourceRangeY = new Interval(srcBounds.getY(), srcBounds.getY() + srcBounds.getHeight());
            targetRangeX = new Interval(bounds.getX() - margin, bounds.getX() + bounds.getWidth() + margin);
            targetRangeY = new Interval(bounds.getY() - margin, bounds.getY() + bounds.getHeight() + margin);

            // Example: a node crossing cost of 10 and a bend cost of 3 give min(10, 6) = 6.
            penalty = Math.min(context.getConfiguration().getPenaltySettings().getNodeCrossingCost(),
                    2 * context.getConfiguration().getPenaltySettings().getBendCost());
            
            // The listener is only registered when active, and beginLayout and beforeRouting
            // remove it again under the same condition.
            context.getListeners().addListener(this);
        }
    }
    
    /**
     * @param context a {@link y.layout.router.polyline.RoutingContext} instance.
     */
    protected void beginLayout(RoutingContext context)
    {
        super.beginLayout(context);
        if (active)
        {
            getLayoutInfo().getListeners().removeListener((PortSide)this);
        }
    }
    
    /**
     * @param context a {@link y.layout.router.polyline.RoutingContext} instance.
     */
    protected void beforeRouting(RoutingContext context)
    {
        super.beforeRouting(context);
        if (active)
        {
            getLayoutInfo().getListeners().removeListener((PortSide)this);
        }
    }
    
    protected double heuristicPenalty(SearchNode routePoint) 
    {
        // Nodes whose parent already has flag B get no heuristic penalty.
        if (active && (routePoint.getParent() == null || !routePoint.getParent().isFlagB())) 
        {
            //heuristic punishment if edge intersects the terminal area of source AND target
            if (touchesMarkedPort(routePoint.getCell())
                    && isOutsideSourceBand(routePoint)
                    && isOutsideTargetBand(routePoint))
            {
                reportPenalty("HEUR Punish intersecting source and target", penalty, true);
                return penalty;
            }
        }
        return 0;
    }
    
    private boolean isOutsideSourceBand(SearchNode point)
    {
        LabelSide side = point.getPathLabels();
        //range of source node border representing side
        Interval range = side.isHorizontal() ? sourceRangeX : sourceRangeY;
        if (side == LabelSide.WEST || side == LabelSide.NORTH) 
        {
            // Example: with a source X range of 0..50 and side WEST, a coordinate of 30 returns
            // true because it is at most 50.
            return point.getInterval().getCoordinate() <= range.getMax();
        } 
        else
        {
            return point.getInterval().getCoordinate() >= range.getMin();
        }
    }
    
    private boolean isOutsideTargetBand(SearchNode point)
    {
        LabelSide side = point.getPathLabels();
        Interval range = side.isHorizontal() ? targetRangeY : targetRangeX;
        // Returns true when the node's interval range intersects the widened target range on the
        // opposite axis from the one used for the source.
        return point.getInterval().getRange().intersects(range);
    }
    
    public void assignSide(SearchNode point, RoutingContext context, byte side)
    {
        if (!active) 
        {
            return;
        }
        // Only sides 1 and 2 can set the flag, and nothing in this class clears it.
        if (side == 1 || side == 2) 
        {
            SearchNode parent = point.getParent();
            if (parent != null && parent.isFlagB()) 
            {
                point.setFlagB(true);
                // When the parent is flagged the node inherits the flag and returns, unless an
                // interrupt is pending; in that case it also runs the port check below.
                if (PenaltyCalculator.interruptFlag == 0)
                {
                    return;
                }
            }
            if (!touchesMarkedPort(point.getCell())) 
            {
                point.setFlagB(true);
            }
        }
    }
    
    protected boolean isApplicable(SearchNode routePoint)
    {
        return (!active || routePoint.isFlagB()) && routePoint.getNodeInfo() != null;
    }
    
    private boolean overlapsTerminals()
    {
        Rectangle2D2 srcBounds = getLayoutInfo().getSource().getBounds();
        Rectangle2D2 tgtBounds = getLayoutInfo().getTarget().getBounds();
        // Edges that only touch still count: source max X 10 against target X 10 gives 10 > 10 -
        // 1e-6, which is true.
        return
                srcBounds.x+srcBounds.width > tgtBounds.x - EPSILON
                        && srcBounds.y+srcBounds.height > tgtBounds.y - EPSILON
                        && srcBounds.x < tgtBounds.x+tgtBounds.width + EPSILON
                        && srcBounds.y < tgtBounds.y+tgtBounds.height + EPSILON;

    }
    
    private boolean touchesMarkedPort(GridCell cell)
    {
        List sourcePorts = getSourcePorts(cell);
        List targetPorts = getTargetPorts(cell);
        // The port lists are searched for the current edge's node, so a cell counts as touching
        // only if that node appears among its source or target ports.
        Node marked = getLayoutInfo().getCurrentEdge().getNode();
        
        return sourcePorts.contains(marked) || targetPorts.contains(marked);
    }
    
    private List getSourcePorts(GridCell cell)
    {
        return (List)cell.get(DataKeys.SOURCE_PORTS);
    }
    
    private List getTargetPorts(GridCell cell)
    {
        return (List)cell.get(DataKeys.TARGET_PORTS);
    }
    
}
