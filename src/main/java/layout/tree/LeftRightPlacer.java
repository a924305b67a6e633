package layout.tree;

import java.util.Comparator;

import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.Location;
import y.geom.Point2;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;
import layout.sequence.PortConstraints;
import y.util.Rank;

/**
 *	This Placer arranges a node's children on two sides in a descending fashion.
 *	The user can control, which children are placed on the left 
 *	side and which are placed
 *	on the right side, by registering a data provider under {@link #LEFT_RIGHT_DP_KEY}.  */
public class LeftRightPlacer extends AbstractNodePlacer {

	/** Whether the last child is aligned separately instead of being placed on one of the sides.*/
	private boolean alignFirstLast = true;
	
	private double horizontalDistance = 20.0;
	private double verticalDistance = 20.0;
	
	public static final Object LEFT_RIGHT_DP_KEY = "y.layout.tree.LeftRightPlacer.LEFT_RIGHT_DPKEY";
		
	public LeftRightPlacer() {
		this(PlacerSettings.DEFAULT);
	}
	
	/**
	 * @param settings The settings passed to the base placer.*/
	public LeftRightPlacer(PlacerSettings settings) {
		super(settings);
	}

  /**
   * @return Returns the horizontalDistance.
   */
  public double getHorizontalDistance() {
    return horizontalDistance;
  }
  /**
   * @param horizontalDistance The horizontalDistance to set.
   */
  public void setHorizontalDistance(double horizontalDistance) {
    this.horizontalDistance = horizontalDistance;
  }
  /**
   * @return Returns the verticalDistance.
   */
  public double getVerticalDistance() {
    return verticalDistance;
  }
  /**
   * @param verticalDistance The verticalDistance to set.
   */
  public void setVerticalDistance(double verticalDistance) {
    this.verticalDistance = verticalDistance;
  }
  
  public void setDistance(double distance) {
    super.setDistance(distance);
    setHorizontalDistance(distance);
    setVerticalDistance(distance);
  }
  
	public void layoutNode(Node v, DataAcceptor side) {
		graph = (LayoutGraph)v.getGraph();
		
		try {
			// Only out-edges are counted, so this is the index of the last child, with or without
			// an in-edge.
			int outDeg = v.outDegree()-1;
			int childIndex = 0;
			boolean right = true;
			
			DataProvider dp = graph.getDataProvider(LEFT_RIGHT_DP_KEY);			
			for(Edge e = v.firstOutEdge(); e!=null; e=e.nextOutEdge()) {
			  Node child = e.getTarget();
			  
			  if(dp != null) {
			    // With a data provider, the side of each child comes from it, so the toggle below
			    // is overwritten. Without one, sides alternate starting on the right.
			    right = dp.test(child);
			  }
			  
			  final byte childSide;
			  // The codes 0, 1 and 3 go through encodeSide; 0 marks the child aligned on its own.
			  if(alignFirstLast && childIndex == outDeg) {
          //depends on the index of the child node
			    childSide = 0;
		    } else if(right) {
		      childSide = 1;
		    } else {
		      childSide = 3;
		    }
			  //alternate the side for the next child
			  right = !right;
			  side.set(child, encodeSide(childSide));
			  childIndex++;
			}			
		}
		finally {
		  // Cleared in finally so the field does not keep the graph after this call, even when an
		  // exception is thrown.
		  graph = null;
		}
	}

	protected byte sideOf(Node child) {
		// Sides are written in layoutNode, so this lookup must not be reached.
		throw new IllegalStateException("Should not be called");
	}

	protected ShapeTransformer createNode(Node root, byte treeSide) {
		ShapeTransformer rootShape = nodeFor(root);
		ShapeTransformer subTreeShape = nodeFor(root);
		// A leaf gets the port labels of its parent edge; without an in-edge applyPortLabels returns
		// without touching the shape.
		if(root.outDegree() == 0) {
		  applyPortLabels(root, treeSide, rootShape);			
      return rootShape;
		}
		
		//no nodes to place in this subtree
		Edge first = root.firstOutEdge();
		// Leaves have returned above, so first is not null here.
		if(first == null)
		  return rootShape;
		
		//retrieve DataProvider which controls placement
    DataProvider dp = graph.getDataProvider(LEFT_RIGHT_DP_KEY);

    //bounds of the outgoing edges
		double minY = Double.POSITIVE_INFINITY,
		      maxY = Double.NEGATIVE_INFINITY,
		      minBoundsX = Double.POSITIVE_INFINITY,
		      maxSubTreeX = Double.NEGATIVE_INFINITY;
		for(Edge e=first; e != null; e = e.nextOutEdge()) {
			Location bounds = boundsOf(e);
			if(minBoundsX > bounds.getX())
				minBoundsX = bounds.getX();
			if(minY > bounds.getY()) {
				minY = bounds.getY();
			}
			if(maxY < bounds.getY())
				maxY = bounds.getY();
		}
		// Extreme coordinates make these points start outside any real placement.
		Point2 left = new Point2(-Double.MAX_VALUE,Double.MAX_VALUE,subTreeShape.getMinY());
		Point2 right = new Point2(-Double.MAX_VALUE,Double.MAX_VALUE,subTreeShape.getMinY());		
		Point2 bottomRight = new Point2(-Double.MAX_VALUE, Double.MAX_VALUE, minY);
		Point2 bottomLeft = new Point2(-Double.MAX_VALUE, Double.MAX_VALUE, maxY);
		boolean isRight = true;
    int outDeg = root.outDegree()-1;
    int deg = 0;	
  //place child subtrees
    for(EdgeCursor ec = root.outEdges(); ec.ok(); ec.next(), deg++) {
      Edge e = ec.edge();
      Node child = e.getTarget();
      
      if(dp != null) {
        isRight = dp.test(child);
      }
			ShapeTransformer childShape = addNode(child);      
			if(alignFirstLast && deg == outDeg) {
				//align last below first
				Location bounds = boundsOf(e);
				childShape.shiftHorizontally(bounds.getX()-childShape.getMinX());
				childShape.shiftUp(Math.min(childShape.sideDistanceByIndex(0, left),childShape.sideDistanceByIndex(0, right))-verticalDistance);
				PathBounds.TargetPathBounds target = newEdgeLayout(e, childShape);
				childShape.flush();
				target.appendTargetPoint();
			} else if(isRight) {
				//place child locally to bottom right
				childShape.pointNearEnd(bottomRight, horizontalDistance);
				PathBounds.TargetPathBounds target = newEdgeLayout(e, childShape);
				target.shrinkSource(0);
				childShape.flush();
				childShape.pointNearCenterClipped(left, verticalDistance);
				target.appendTargetPoint();
				childShape.moveToEnd(left);
				// Toggling makes children alternate when no data provider is set; with one, the
				// next child's side is read again.
				isRight = !isRight;
			} else {
				//place child locally to bottom left
				childShape.pointNearCenter(bottomLeft, horizontalDistance);
				PathBounds.TargetPathBounds target = newEdgeLayout(e, childShape);
				target.shrinkTarget(0);
				childShape.flush();
				childShape.pointNearCenterClipped(right, verticalDistance);
				target.appendTargetPoint();
				childShape.moveToEnd(right);
				isRight = !isRight;
			}
			maxSubTreeX = Math.max(maxSubTreeX, childShape.getWidth());
			rootShape.combine(childShape);
		}
		
		// The frame runs from the smallest to the largest collected bounds. With minY 10 and maxY
		// 50, it is 40 long on that axis.
		rootShape.setFrameFromDiagonal(minY,minBoundsX,maxY,maxSubTreeX);
		applyPortLabels(root, treeSide, rootShape);
		return rootShape;
	}
	
	private void applyPortLabels(Node child, byte side, ShapeTransformer shape) {
		if(child.firstInEdge() == null)
			return;
		PortConstraints ds = resolvePlacement(child);
  	PathBounds.PairedPathBounds parentEdge = newNodeRoute(child, shape);
		// Bit patterns not listed leave the edge as it is, except under side 2, which has a
		// default. The shape is flushed in every case.
		switch(side) {
			case 0:
				switch(ds.getBits()) {
					case 2:
						parentEdge.shrinkSourceBy(0, true);
						parentEdge.moveTargetBy(0, true);
						break;
					case 4:
						parentEdge.moveTargetBy(0, true);
						break;
					case 8:
						parentEdge.moveSourceBy(0, true);
						break;
					}
				break;
			case 1:
				switch(ds.getBits()) {
					case 1:
						parentEdge.shrinkTargetBy(0, true);
						break;
					case 2:
						parentEdge.shrinkSourceBy(0, true);
						break;
					case 8:
						parentEdge.moveSourceBy(0, true);
						parentEdge.shrinkTargetBy(1, true);
						break;
					}
				break;
			case 2:
				switch(ds.getBits()) {
					case 1:
						parentEdge.shrinkTargetBy(0, true);
						parentEdge.moveSourceBy(1, true);
						break;
					case 2:
						parentEdge.shrinkSourceBy(0, true);
						parentEdge.moveTargetBy(1, true);
						break;
					case 8:
						parentEdge.moveSourceBy(1, true);
						break;
					default:
						parentEdge.moveTargetBy(1, true);
						break;
					}
				break;
			case 3:
				switch(ds.getBits()) {
					case 1:
						parentEdge.shrinkTargetBy(0, true);
						break;
					case 2:
						parentEdge.shrinkSourceBy(0, true);
						break;
					case 4:
						parentEdge.moveTargetBy(0, true);
						parentEdge.shrinkTargetBy(0, true);
						break;
					}
				break;
		}
		shape.flush();
	}
	
  
  public boolean getAlignFirstLast() {
    return alignFirstLast;
  }
  
  public void setAlignFirstLast(boolean alignFirstLast) {
    this.alignFirstLast = alignFirstLast;
  }
  
  //overridden, order by horizontal orientation
  public Comparator createComparator() {
  	return new Comparator() {
			public int compare(Object l, Object r) {
				Node ln = ((Edge)l).getTarget();
				Node rn = ((Edge)r).getTarget();				
				LayoutGraph topology = (LayoutGraph)ln.getGraph();
				Location pos = new Location(topology.getX(rn)-topology.getX(ln),topology.getY(rn)-topology.getY(ln));
				Location pos2 = transformBounds(orientation, pos);
				// pos is r minus l after transforming by orientation. A positive x returns -1, so
				// l sorts before r. Equal x compares as 0.
				return (pos2.getX() == 0 ? 0 : (pos2.getX() > 0 ? -1 : 1));
			}
  	};
  }
  
  /**
   * Predicate which accepts a node if the offset from the node to its parent,
   * transformed by the orientation of the parent's placer, points in positive y direction.
   */
  public final static class CrossingEdgeFilter extends Rank {
    private DataProvider nodeData;
    
    public CrossingEdgeFilter(final DataProvider nodeData) {
      this.nodeData = nodeData;
    }
    
    public boolean accept(Object e1) {
      Node child = (Node) e1;
      // Expects a node with an in-edge. For a root, firstInEdge() returns null and this line
      // throws.
      Node parent = child.firstInEdge().getSource();
      LayoutGraph topology = (LayoutGraph)child.getGraph();
      
      NodeLayout childLayout = topology.getLayout(child);
      NodeLayout parentLayout = topology.getLayout(parent);
      // This is the offset from the child to its parent, not the other way round.
      final Location pos = new Location(parentLayout.getX()-childLayout.getX(),parentLayout.getY()-childLayout.getY());
      
      Object o = nodeData.get(parent);
      if(o instanceof AbstractNodePlacer) {
        final AbstractNodePlacer p = (AbstractNodePlacer)o;
        final double drop = transformBounds(p.getOrientation(), pos).getY();
        // A drop of exactly zero is rejected.
        return drop > 0;
      }
      //drop out if it isn't for me
      return false;
    }
  }
  
}
