package layout.circular;

import java.util.Comparator;

import y.base.ChainList;
import y.base.EdgeList2;
import y.base.ElementCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.Location;
import layout.sequence.CoreLayouter;
import layout.sequence.LayoutGraph;

/**
 * Moves nodes onto a ring around center. Each candidate point on the ring claims the best-scoring
 * node, and the claimed nodes are then spread evenly.
 */
class RingPlacer implements CoreLayouter {

	private Location center = new Location();

    /**
     * Gets the center attribute of the RingPlacer object
     *
     * @return The center value
     */
    public Location getCenter() {
		return center;
	}

    /**
     * Sets the center attribute of the RingPlacer object
     *
     * @param center The new center value
     */
    public void setCenter (Location center) {
		this.center = center;
	}

	boolean adaptiveSpacing = true;

    /**
     * Gets the adaptiveSpacing attribute of the RingPlacer object
     *
     * @return The adaptiveSpacing value
     */
    boolean isAdaptiveSpacing() {
		return adaptiveSpacing;
	}

    /**
     * Sets the adaptiveSpacing attribute of the RingPlacer object
     *
     * @param adaptiveSpacing The new adaptiveSpacing value
     */
    void setAdaptiveSpacing (boolean adaptiveSpacing) {
		this.adaptiveSpacing = adaptiveSpacing;
	}

	boolean finished = false;
	double spacingOffset = 0;

    /**
     * Gets the spacingOffset attribute of the RingPlacer object
     *
     * @return The spacingOffset value
     */
    public double getSpacingOffset() {
		return spacingOffset;
	}

    /**
     * Sets the spacingOffset attribute of the RingPlacer object
     *
     * @param spacingOffset The new spacingOffset value
     */
    public void setSpacingOffset (double spacingOffset) {
		this.spacingOffset = spacingOffset;
	}

    /**
     * Sets the baseRadius attribute of the RingPlacer object
     *
     * @param baseRadius The new baseRadius value
     */
    void setBaseRadius (double baseRadius) {
		this.baseRadius = baseRadius;
	}

    /**
     * Gets the placedNodes attribute of the RingPlacer object
     *
     * @return The placedNodes value
     */
    public EdgeList2 getPlacedNodes() {
		return placedNodes;
	}

	private EdgeList2 placedNodes;

	double radius;

    /**
     * Collect candidates.
     */
    private ChainList collectCandidates (LayoutGraph graph, 
		double radius, double cx, double cy) {
		ChainList candidates = new ChainList();
		// The first candidate lies at angle 0. Each later round halves the gaps, giving π, then
		// π/2 and 3π/2, then the odd multiples of π/4.
		candidates.add (candidatePoint (cx, cy, radius, 0, 0));
		Node[] nodes = graph.nodeArray();
		// k doubles while it is below twice the node count. For 3 nodes, k runs 1, 2, 4, giving 1
		// + 1 + 2 + 4 = 8 candidates.
		for (int k = 1; k < 2 * nodes.length; k <<= 1) {
			for (int j = 1; j < 2 * k; j += 2) {
				candidates.add (candidatePoint (cx, cy, radius, j, k));
                if (RadialLayouter.debugFlag != 0) break;
			}
            if (RadialLayouter.debugFlag != 0) break;
		} // for
		return candidates;
	}

    /**
     * Angle between.
     */
    private double angleBetween (double cx, double cy, double ox, double oy,
		double x, double y) {

		// Returns the angle at (cx, cy) between the rays to the two points, from 0 to π. A
		// zero-length ray gives 0.
		double a0 = ox - cx;
		double b0 = oy - cy;
		double a1 = x - cx;
		double b1 = y - cy;
		double product = a0 * a1 + b0 * b1;
		double magnitude = Math.sqrt (a0*a0 + b0*b0) 
			* Math.sqrt (a1*a1 + b1*b1);
		if (magnitude == 0) return 0;
		return Math.acos (product / magnitude);
	}

    /**
     * Find best node.
     */
    private Node findBestNode (Location corner, LayoutGraph graph, 
		Node[] nodes, NodeMap candidates, double cx, double cy) {
		Node best = null;
		double bestScore = Double.MAX_VALUE;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			if (candidates.contains (node)) continue;
            double x = graph.getX (node);
			double y = graph.getY (node);
			// The angle is taken at the candidate point, between the node and the ring center.
			double angle = angleBetween (corner.x, corner.y, x, y, cx, cy);
			double score = overlapPenalty (corner.x, corner.y, 
				x, y, angle);
			// The strict comparison keeps the first node on ties. Nodes already placed are not
			// scored.
			if (score < bestScore) {
				bestScore = score;
				best = node;
			}
            if (RadialLayouter.debugFlag != 0) break;
		} // for points
		return best;
	} // findBestNode


    /**
     * Distance to point.
     */
    private double distanceToPoint (LayoutGraph graph, Node n, Location l) {
		return l.distanceTo (graph.getX (n), graph.getY (n));
	}

    /**
     * Gets the radius attribute of the RingPlacer object
     *
     * @return The radius value
     */
    public double getRadius() {
		return radius;
	}

    /**
     * Overlap penalty.
     */
    double overlapPenalty (double x1, double y1, double x2, double y2, 
		double angle) {
		double distance = Location.distance (x1, y1, x2, y2);
		if (distance == 0) return distance;
		// The factor grows steeply with the angle: 2 at π/4, 257 at π/2 and 65537 at π. Zero
		// distance scores 0, the best possible.
		return distance * (1 + Math.pow (4 * angle / Math.PI, 8));
	} // overlapPenalty

    /**
     * Candidate point.
     */
    private Location candidatePoint (double cx, double cy, double radius, 
		int k, int n) {
		// Candidate k of n lies at angle kπ/n from the positive x axis.
		double angle = k == 0 ? 0 : k * Math.PI / n;
		double r = radius;
		double dx = r * Math.cos (angle);
		double dy = r * Math.sin (angle);
		return new Location (cx + dx, cy + dy);
	}

    /**
     * Gets the finished attribute of the RingPlacer object
     *
     * @return The finished value
     */
    public boolean isFinished() {
		return finished;
	}

    /**
     * Sets the finished attribute of the RingPlacer object
     *
     * @param finished The new finished value
     */
    public void setFinished (boolean finished) {
		this.finished = finished;
	}


    /**
     * Half of the largest distance between two nodes.
     */
    private double computeMinDistance (LayoutGraph graph) {
		double min = 0;
		Node[] nodes = graph.nodeArray();
		for (int i = 0; i < nodes.length; i++) {
			Location l = graph.getLocation (nodes [i]);
			for (int j = i + 1; j < nodes.length; j++) {
				// Every pair is compared once, and the result is half the largest pairwise
				// distance.
				min = Math.max (min, distanceToPoint (graph, nodes [j], l));
                if (RadialLayouter.debugFlag != 0) break;
			}
            if (RadialLayouter.debugFlag != 0) break;
		}
		return min / 2;
	} // computeMinDistance


    /**
     * Largest distance from a node's location to the given point.
     */
    private double sumOverlap (LayoutGraph graph, double cx, double cy) {
		double min = 0;
		for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
			Location l = graph.getLocation (nc.current());
			// The result is the distance from the point to the farthest node.
			min = Math.max (min, l.distanceTo (cx, cy));
            if (RadialLayouter.debugFlag != 0) break;
		}
		return min;
	}

    /**
     * Sets the nodeMap attribute of the RingPlacer object
     *
     * @param nodeMap The new nodeMap value
     */
    public void setNodeMap (NodeMap nodeMap) {
		this.nodeMap = nodeMap;
	}

    /**
     * Receives a mark for every placed node.
     */
    private NodeMap nodeMap;

    public boolean canLayout (LayoutGraph graph) {
		return true;
	}

    /**
     * Places nodes clockwise, starting immediately to the right.
     *
     * @param graph the graph to lay out
     */
    public void placeNodes (LayoutGraph graph) {
		double cx = center.getX();
		double cy = center.getY();
		if (adaptiveSpacing) {
			// With adaptive spacing, the ring passes through the node farthest from center.
			radius = sumOverlap (graph, cx, cy);
			if (RadialLayouter.debugFlag != 0) {
				radius = baseRadius;
			}
		} else {
			radius = baseRadius;
		}
		// spacingOffset widens or narrows the ring the candidates are taken from.
		ChainList candidates = collectCandidates 
		    (graph, radius + spacingOffset, cx, cy);

		NodeMap map = graph.createNodeMap();
		NodeMap locationMap = graph.createNodeMap();
		Node[] nodes = graph.nodeArray();
		int n = 0;
		placedNodes = new EdgeList2();
        ElementCursor cursor = candidates.cursor();
		while (cursor.valid() && n <= nodes.length) {
			Location corner = (Location)cursor.current();
			Node best = findBestNode 
				(corner, graph, nodes, map, cx, cy);
			if (best != null) {
				// A candidate whose best node is already placed is skipped; map marks the placed
				// nodes.
				if (!map.contains (best)) {
					locationMap.set (best, corner);
					placedNodes.add (best);
					if (nodeMap != null) {
						nodeMap.set (best, true);
					}
					n++;
					map.set (best, true);
				}
            } // if best not null
            cursor.next();
            if (RadialLayouter.debugFlag != 0) break;
		} // while candidate
		// When finished is set, nodes keep their positions, and only placedNodes and nodeMap are
		// updated.
		if (!finished && nodes.length > 0) {
			for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
				Node node = nc.current();
				Location point = (Location)locationMap.get (node);
				if (point != null) graph.setLocation (node, point);
                if (RadialLayouter.debugFlag != 0) break;
			} // nodes
			// The sort reads locationMap, so that map is disposed only at the end. Angles are
			// measured around center.
			placedNodes.sort (new Comparator() {
				public int compare (Object o1, Object o2) {
					Location l1 = (Location)locationMap.get (o1);
					Location l2 = (Location)locationMap.get (o2);
					double a1 = Math.atan2 (l1.y - cy, l1.x - cx);
					double a2 = Math.atan2 (l2.y - cy, l2.x - cx);
					return a1 > a2 ? 1 : a1 < a2 ? -1 : 0;
				}
			});
			// A fresh layouter spreads the sorted nodes evenly at the ring radius around the
			// origin, starting at the first node's angle. Its last argument is ignored. The nodes
			// are then shifted to center.
			RadialLayouter rl = new RadialLayouter();
			rl.setUseNodeSizes (false);
			rl.setRadius (radius);
			Node first = placedNodes.first();
			double a = Math.atan2 (graph.getCenterY (first) - cy,
				graph.getCenterX (first) - cx);
			rl.setStartAngle (a);
			rl.placeNodesEvenly (placedNodes.nodeCursor(), a);
			for (NodeCursor nc = placedNodes.nodeCursor(); nc.valid(); nc.next()) {
				Location l = graph.getLocation (nc.current());
				graph.setLocation (nc.current(), new Location (l.x + cx, l.y + cy));
			}
		}
		graph.disposeNodeMap (locationMap);
		graph.disposeNodeMap (map);
	} // placeNodes  

    private double baseRadius;
    
} // RingPlacer
