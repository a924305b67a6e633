/*
 * Turns the right-angle bends of edge paths into pairs of cut points. For each edge with a cell, a
 * SegmentBuilder makes one segment per bend, or one CombinedSegment for two close bends that turn
 * opposite ways. The segments are split by isOuter into two lists, and each list becomes a
 * weighted graph with minimum edge lengths, laid out along its own sheared x axis. After y.e.aq.a
 * is called on that graph, each movable segment's length is read back from its node's coordinate.
 * The builders of the edges in edgesLtoR then supply their new paths; layoutContext is set only
 * while route runs because getMinDistance reads it.
 */
package y.layout.router.polyline;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Replaces the bends of orthogonal edge paths by pairs of cut points. The cut
 * lengths are computed by solving a constraint graph for the outer and for the
 * inner segments, each in its own sheared coordinate system.
 */
class Polyliner {
  
  /**
   * Tolerance for coordinate comparisons in computeOrientation, and the length below which
   * BendSegment.getBendPoints keeps the bend as a single point.
   */
  private static final double EPSILON = 1e-6;
  /**
   * Used by SegmentBuilder for the desired cut length: with shortEdgeLength 20 it is 20 / 2 *
   * 1.414, about 14.14.
   */
  private static final double SQRT_2 = Math.sqrt(2);
  
  /**
   * Edge weights in the constraint graph. BIG_WEIGHT goes on the coordinate chain and on edges
   * that tie a segment node to one coordinate node. HIGH_WEIGHT goes on pairs of two movable
   * segments, LOW_WEIGHT on pairs that include a fixed segment, and DEFAULT_WEIGHT on the range
   * edges of one segment.
   */
  private static final int DEFAULT_WEIGHT = 1;
  private static final int LOW_WEIGHT = 10;
  private static final int HIGH_WEIGHT = 100;
  private static final int BIG_WEIGHT = 100000;
  
	/**
	 * buildConstraintGraph stores the two edge maps under these keys, and offsetSegments and
	 * addCoordinateChain look them up again by the same keys.
	 */
	private static final Object MIN_EDGE_LENGTH_KEY = "y.layout.router.polyline.Polyliner.MIN_EDGE_LENGTH_DPKEY";
	private static final Object EDGE_WEIGHT_KEY = "y.layout.router.polyline.Polyliner.EDGE_WEIGHT_DPKEY";

	public double getSegmentSpacing() {
		return segmentSpacing;
	}

	public void setSegmentSpacing(double segmentSpacing) {
		this.segmentSpacing = segmentSpacing;
	}

  
  public double getShortEdgeLength() {
		return shortEdgeLength;
	}

	public void setShortEdgeLength(double shortEdgeLength) {
		this.shortEdgeLength = shortEdgeLength;
	}

	/**
	 * A factor, not a distance: canCombine and limitMaxLength multiply line lengths by it, so 0.5
	 * caps a cut at half the adjacent line.
	 */
	private double segmentSpacing;

	/**
	 * Upper bound on the middle line length for two bends to be combined, and the base of the
	 * desired cut length.
	 */
	private double shortEdgeLength;
  
  /**
   * Assigned at the start of route and cleared at its end; getMinDistance dereferences it, so the
   * constraint graph can only be built during route.
   */
  private RoutingContext2 layoutContext;
  
  /**
   * Overwritten by every transformedX call, which returns its x before the next call can change
   * it.
   */
  private Point2D scratchPoint = new Point2D.Double();
  
  
  
  /**
   * Replaces the bends of the edges of the context's graph by cut points.
   *
   * @param edgesLtoR Edges whose cut lengths are computed; all other edges keep their stored lengths.
   * @param cache     Provides the cell of each edge.
   * @param context   The routing context.
   */
  public void route(
    y.d.a edgesLtoR,
    ItemCache cache,
    RoutingContext2 context) {

    // Must be set before offsetSegments, which reaches getMinDistance through
    // buildConstraintGraph.
    layoutContext = context;
    y.c.bh graph = context.getEdgeInfo();
  
    // Keeps each edge's builder so the last loop can take its polyline after both lists have been
    // solved.
    y.d.j edge2Builder = y.a.ae.if__6();
    y.d.ab upperExteriorSegments = new y.d.ab();
    y.d.ab lowerExteriorSegments = new y.d.ab();
    
    // collect exterior segments
    for (y.d.z ec = graph.int__3(); ec.do_(); ec.if_()) {
      y.d.h edge = ec.f();
      Cell cell = cache.getRealizerForNode(edge);
      if (cell != null) {
          // Edges outside edgesLtoR build fixed segments, whose lengths come from the cell and are
          // skipped by offsetSegments.
          boolean mirror = !edgesLtoR.contains(edge);
          SegmentBuilder builder = new SegmentBuilder(cell,mirror);
          edge2Builder.a(edge, builder);
          for (Segment segment : (List<Segment>) builder.getSegments()) {
            // isOuter holds for orientations 1 and 2 (both axes negative, or both positive); all
            // other segments go to the second list.
            if(segment.isOuter()) {
              upperExteriorSegments.add(segment);
            } else {
              lowerExteriorSegments.add(segment);
            }
          }
      }
    }
    
    // solve the outer segments in a sheared coordinate system
    AffineTransform at = new AffineTransform();
    // shear(1,0) maps x to x + y. For outer segments, the midpoint of a cut of length L lies at (x
    // ± L/2, y ± L/2), so its sheared x is offset ± L. Example: a bend at (10,5) in orientation 2
    // with L = 3 has offset 15, and the midpoint of the cut gets 18.
    at.shear(1,0);
    offsetSegments(upperExteriorSegments, at);
    
    // solve the inner segments in the opposite sheared coordinate system
    at = new AffineTransform();
    // shear(-1,0) maps x to x − y, which for orientations 0 and 3 also moves the cut midpoint by
    // exactly ±L.
    at.shear(-1,0);
    offsetSegments(lowerExteriorSegments, at);
    
    // apply the computed points to the edges whose segments were computed
    for (y.d.z ec = edgesLtoR.c(); ec.do_(); ec.if_()) {
      y.d.h edge = ec.f();
      SegmentBuilder builder = (SegmentBuilder) edge2Builder.for_(edge);
			// Null when the edge had no cell in the cache.
			if (builder != null) {
        graph.a(edge, builder.getPolyline());
      }
    }
    
    // Cleared so the context is not held after routing.
    layoutContext = null;
  }
  
  
  private void offsetSegments(y.d.ab exteriorSegments, AffineTransform at) {

		// With an empty or null list, no graph is built and no length changes.
		if(exteriorSegments != null && !exteriorSegments.isEmpty()) {
			y.d.d solverGraph = new y.d.d();
			// The pin has coordinate 0 under both shears, because a shear maps the origin to
			// itself; all lengths are measured from it.
			y.d.y_2 pin = buildConstraintGraph(solverGraph, exteriorSegments, at);

      // node2Coord is passed to y.e.aq.a with the graph and both edge maps; afterwards the loop
      // reads one int per node from it.
      y.d.i node2Coord = y.a.ae.do_();
      y.d.j edge2MinLength = (y.d.j) solverGraph.if__2(MIN_EDGE_LENGTH_KEY);

			y.e.aq.a(solverGraph, node2Coord, (y.d.j) solverGraph.if__2(EDGE_WEIGHT_KEY), edge2MinLength);

      // Subtracting the pin's value makes the lengths independent of any shift common to all
      // coordinates.
      int min = node2Coord.a(pin);
      for(y.d.g ec = exteriorSegments.a(); ec.do_(); ec.if_()) {
        Segment segment = (Segment) ec.for_();
        // Fixed segments keep the length they were given at creation.
        if(segment.isFixed()) {
          continue;
        }
        // The node stands for offset + L when the coordinate grows with the length, and for offset
        // − L otherwise. The absolute value turns both cases into L: with offset 15 and the pin at
        // 0, a node at 18 or at 12 gives 3.
        double len = node2Coord.a(segment.node) - min - segment.offset;
        if(len < 0) {
          len = -len;
        }
        segment.setLength(len);
      }
    }
  }
  
  
  /**
   * Builds a pin node and shared coordinate nodes for every rounded min and max coordinate. Each
   * segment gets its own node, tied between its min and max coordinate nodes, and the graph ends
   * with a chain through the coordinate nodes and the pairwise segment constraints; the pin is
   * returned.
   */
  private y.d.y_2 buildConstraintGraph(
    y.d.d graph, y.d.ab exteriorSegments, AffineTransform at) {

		y.d.j edge2MinLength = y.a.ae.if__6();
    graph.a(MIN_EDGE_LENGTH_KEY, edge2MinLength);
		y.d.j edge2Weight = y.a.ae.if__6();
    graph.a(EDGE_WEIGHT_KEY, edge2Weight);
    y.d.x coordinateNodes = new y.d.x();
    y.d.i coordinateNode2Coordinate = y.a.ae.do_();
		HashMap coord2Node = new HashMap();
		// The pin is added to coordinateNodes so the chain links it like any other coordinate.
		y.d.y_2 pin = graph.try__2();
    coordinateNodes.add(pin);
    int pinCoordinate = (int) Math.ceil(transformedX(0.0, 0.0, at));
    coordinateNode2Coordinate.a(pin, pinCoordinate);
    // coord2Node merges nodes by integer coordinate, so segments and the pin share one node
    // whenever their rounded coordinates are equal.
    coord2Node.put(new Integer(pinCoordinate), pin);
    // Keeps each segment node's max coordinate; addSegmentConstraints uses it to order segments of
    // different orientations.
    y.d.i segmentRep2TransformedMaxPointX = y.a.ae.do_();

		for(y.d.g ec = exteriorSegments.a(); ec.do_(); ec.if_()) {
			Segment segment = (Segment) ec.for_();

      double x = segment.getX();
      double y = segment.getY();
      // offset is the sheared bend point itself; offsetSegments subtracts it to turn a coordinate
      // back into a length.
      segment.offset = transformedX(x, y, at);
      double minX = segment.getMinLengthX();
      double minY = segment.getMinLengthY();
      // The coordinate grows with the length exactly when isNegativeX is false. The min point is
      // therefore rounded away from the bend and the max point toward it, so rounding never widens
      // the range. Example: offset 15, min 1.2 and max 4.7 give 16.2 rounded up to 17 and 19.7
      // rounded down to 19.
      Integer minCoordinate = new Integer(
        roundedTransformedX((x + minX) / 2.0, (y + minY) / 2.0, at, !segment.isNegativeX()));
      // fixed segments do not need a node for their minimum point
      y.d.y_2 minNode = null;
      if (!segment.isFixed()) {
        minNode = (y.d.y_2) coord2Node.get(minCoordinate);
        if (minNode == null) {
          minNode = graph.try__2();
          coord2Node.put(minCoordinate, minNode);
          coordinateNode2Coordinate.a(minNode, minCoordinate.intValue());
          coordinateNodes.add(minNode);
        }
      }
      double maxX = segment.getMaxLengthX();
      double maxY = segment.getMaxLengthY();
      Integer maxCoordinate = new Integer(
        roundedTransformedX((x + maxX) / 2.0, (y + maxY) / 2.0, at, segment.isNegativeX()));
      y.d.y_2 maxNode = (y.d.y_2) coord2Node.get(maxCoordinate);
      if (maxNode == null) {
        maxNode = graph.try__2();
        coord2Node.put(maxCoordinate, maxNode);
        coordinateNode2Coordinate.a(maxNode, maxCoordinate.intValue());
        coordinateNodes.add(maxNode);
      }
			// Each segment gets its own node, even when coordinates coincide, so segments that
			// share coordinate nodes can still take different values.
			y.d.y_2 tNode = graph.try__2();
      segmentRep2TransformedMaxPointX.a(tNode, maxCoordinate.intValue());
			segment.node = tNode;

      // Fixed segments get only a heavy edge from their max node.
      if (segment.isFixed()) {
        edge2Weight.a(graph.a(maxNode, tNode), BIG_WEIGHT);
      } else if (minCoordinate.intValue() - maxCoordinate.intValue() == 0) {
        edge2Weight.a(graph.a(minNode, tNode), BIG_WEIGHT);
      } else {
        // the segment node may move between its minimum and maximum coordinate
        y.d.y_2 helperNode = graph.try__2();
        int difference = minCoordinate.intValue() - maxCoordinate.intValue();
        y.d.h segmentEdge;
        y.d.h rangeEdge;
        if (difference > 0) {
          graph.a(tNode, minNode);
          graph.a(maxNode, helperNode);
          segmentEdge = graph.a(helperNode, tNode);
          rangeEdge = graph.a(helperNode, minNode);
        } else {
          graph.a(minNode, tNode);
          graph.a(helperNode, maxNode);
          segmentEdge = graph.a(tNode, helperNode);
          rangeEdge = graph.a(minNode, helperNode);
        }
        edge2Weight.a(segmentEdge, DEFAULT_WEIGHT);
        // Since sheared x of (d, 0) is d, this is ceil(desired − min length), capped by the range
        // width. Example: desired 14.14 and min 1.2 give 13, and with a range of 17 to 19 the cap
        // is 2.
        edge2MinLength.a(rangeEdge, Math.min(
          roundedTransformedX(segment.getDesiredLength() - segment.minLength, 0.0, at, true),
          Math.abs(difference)));
        edge2Weight.a(rangeEdge, DEFAULT_WEIGHT);
      }
		} //for(all exterior segments)

    // Runs after the loop, because the chain sorts all coordinate nodes and so needs every one of
    // them to exist.
    addCoordinateChain(graph, coordinateNodes, coordinateNode2Coordinate);
    addSegmentConstraints(exteriorSegments, graph, edge2MinLength, edge2Weight, segmentRep2TransformedMaxPointX);
    return pin;

  }
  
  
  /**
   * roundUp selects ceil over floor: 16.2 becomes 17 or 16, and −2.5 becomes −2 or −3.
   */
  private int roundedTransformedX(double x, double y, AffineTransform at, boolean roundUp) {
    double value = transformedX(x, y, at);
    return roundUp ? (int) Math.ceil(value) : (int) Math.floor(value);
  }
  
  
  /**
   * Only the x of the sheared point is needed; the y is discarded.
   */
  private double transformedX(double x, double y, AffineTransform at) {
    scratchPoint.setLocation(x, y);
    at.transform(scratchPoint, scratchPoint);
    return scratchPoint.getX();
  }
  
  
  /**
   * Sorts the coordinate nodes by their coordinate and links neighbors by edges
   * whose minimum length is the difference of their coordinates.
   */
  private void addCoordinateChain(y.d.d graph, y.d.x coordinateNodes, y.d.i coordinateNode2Coordinate) {
    // Sorts by ascending coordinate. Coordinates are unique because coord2Node merged equal ones,
    // so the zero case never applies to two distinct nodes.
    coordinateNodes.a(new Comparator() {
      public int compare(Object o1, Object o2) {
        int coordinate1 = coordinateNode2Coordinate.a(o1);
        int coordinate2 = coordinateNode2Coordinate.a(o2);
        if (coordinate1 < coordinate2) {
          return -1;
        }
        if (coordinate1 > coordinate2) {
          return 1;
        }
        return 0;
      }
    });
    y.d.j edge2MinLength = (y.d.j) graph.if__2(MIN_EDGE_LENGTH_KEY);
    y.d.j edge2Weight = (y.d.j) graph.if__2(EDGE_WEIGHT_KEY);
    y.d.y_2 previous = null;
    for (y.d.e nc = coordinateNodes.f(); nc.do_(); nc.if_()) {
      y.d.y_2 node = nc.c();
      if (previous != null) {
        // Neighbors get the gap between their coordinates as minimum length, with the heaviest
        // weight: coordinates 0, 17 and 19 give edges of 17 and 2.
        y.d.h edge = graph.a(previous, node);
        edge2Weight.a(edge, BIG_WEIGHT);
        edge2MinLength.a(edge, coordinateNode2Coordinate.a(node) - coordinateNode2Coordinate.a(previous));
      }
      previous = node;
    }
  }
  
  
  /**
   * Adds distance constraints for each pair of segments whose bounds overlap.
   */
  private void addSegmentConstraints(y.d.ab segments, y.d.d segmentConstraintGraph, y.d.j edge2MinLength,
    y.d.j edge2Weight, y.d.k segmentRep2TransformedMaxPointX) {
    // The callback receives two segments at a time and, unless nothing may move, joins their nodes
    // through new joint nodes.
    y.b.d.a(segments, new y.b.d.d_2() {
      public void a(Object o, Object o1) {
        Segment segment1 = (Segment) o;
        Segment segment2 = (Segment) o1;
        // Two fixed segments cannot move, so no constraint is needed.
        if (segment1.isFixed() && segment2.isFixed()) {
          return;
        }
        y.d.y_2 node1 = segment1.node;
        y.d.y_2 node2 = segment2.node;
        int weight = !segment1.isFixed() && !segment2.isFixed() ? HIGH_WEIGHT : LOW_WEIGHT;
        // Group keys are compared by identity. Segments of one group meet at a joint through two
        // zero-length edges.
        if (segment1.getGroupKey() != null && segment1.getGroupKey() == segment2.getGroupKey()) {
          // segments of the same group should get the same length
          y.d.y_2 joint = segmentConstraintGraph.try__2();
          y.d.h edge1 = segmentConstraintGraph.a(node1, joint);
          y.d.h edge2 = segmentConstraintGraph.a(node2, joint);
          edge2MinLength.a(edge1, 0);
          edge2Weight.a(edge1, weight);
          edge2MinLength.a(edge2, 0);
          edge2Weight.a(edge2, weight);
          return;
        }
        // Each pair gets an upper joint (edges h1, h2) and a lower joint (edges h3, h4). Only some
        // of these four edges receive entries in the maps below.
        y.d.y_2 upperJoint = segmentConstraintGraph.try__2();
        y.d.h h1 = segmentConstraintGraph.a(node1, upperJoint);
        y.d.h h2 = segmentConstraintGraph.a(node2, upperJoint);
        y.d.y_2 lowerJoint = segmentConstraintGraph.try__2();
        y.d.h h3 = segmentConstraintGraph.a(node1, lowerJoint);
        y.d.h h4 = segmentConstraintGraph.a(node2, lowerJoint);
        // The larger of the two edges' minimum distances, rounded up: 3 and 5.5 give 6.
        int distance = (int) Math.ceil(getMinDistance(segment1, segment2));
        if (segment1.getOrientation() == segment2.getOrientation()) {
          double dx = segment2.getX() - segment1.getX();
          double dy = segment2.getY() - segment1.getY();
          // Segments of the same orientation are ordered along the sheared axis, x + y for outer
          // and x − y for inner. Example: an outer segment2 at (12,5) against segment1 at (10,5)
          // gives 2 > 0, so h1 carries the distance.
          if (segment1.isOuter() && dx + dy > 0.0 || !segment1.isOuter() && dx - dy > 0.0) {
            edge2MinLength.a(h1, distance);
            edge2MinLength.a(h2, 0);
            edge2Weight.a(h2, LOW_WEIGHT);
            edge2Weight.a(h4, weight);
            return;
          }
          edge2MinLength.a(h2, distance);
          edge2MinLength.a(h1, 0);
          edge2Weight.a(h1, LOW_WEIGHT);
          edge2Weight.a(h3, weight);
          return;
        }
        // Segments of different orientations that share any group key get no constraint.
        List groupKeys1 = segment1.getGroupKeys();
        List groupKeys2 = segment2.getGroupKeys();
        if (!groupKeys1.isEmpty() && !groupKeys2.isEmpty()) {
          for (Object groupKey : groupKeys1) {
            if (groupKeys2.contains(groupKey)) {
              return;
            }
          }
        }
        // Ties count as not smaller. In both branches below, the edge from the node whose max
        // coordinate is smaller (or equal, for node2) carries the distance.
        boolean firstIsSmaller =
          segmentRep2TransformedMaxPointX.a(node1) < segmentRep2TransformedMaxPointX.a(node2);
        if (segment1.isNegativeX()) {
          if (firstIsSmaller) {
            edge2MinLength.a(h1, distance);
            edge2MinLength.a(h2, 0);
            edge2Weight.a(h2, LOW_WEIGHT);
            edge2Weight.a(h4, HIGH_WEIGHT);
            return;
          }
          edge2MinLength.a(h2, distance);
          edge2MinLength.a(h1, 0);
          edge2Weight.a(h1, LOW_WEIGHT);
          edge2Weight.a(h3, HIGH_WEIGHT);
          return;
        }
        if (!firstIsSmaller) {
          edge2MinLength.a(h2, distance);
          edge2MinLength.a(h1, 0);
          edge2Weight.a(h1, LOW_WEIGHT);
          edge2Weight.a(h3, HIGH_WEIGHT);
          return;
        }
        edge2MinLength.a(h1, distance);
        edge2MinLength.a(h2, 0);
        edge2Weight.a(h2, LOW_WEIGHT);
        edge2Weight.a(h4, HIGH_WEIGHT);
      }
    });
  }
  
  
  /**
   * Dereferences layoutContext, so this works only while route runs.
   */
  private double getMinDistance(Segment segment1, Segment segment2) {
    EdgeData data1 = layoutContext.getEdgeDataProvider().getEdgeData(segment1.getEdge());
    EdgeData data2 = layoutContext.getEdgeDataProvider().getEdgeData(segment2.getEdge());
    return Math.max(data1.getMinimumDistance(), data2.getMinimumDistance());
  }
  
  
  /**
   * A segment that replaces two consecutive bends.
   */
  public static class CombinedSegment extends Segment {
    private BendSegment first;
    private BendSegment second;
    private y.b.k bounds;

    /**
     * Built from two bends that share first.secondLine. The min length is the middle length minus
     * the second bend's max, and the max is the first bend's max. Example: middle 16, second max
     * 10 and first max 12 give min 6, max 12 and desired length clamp(8) = 8.
     */
    public CombinedSegment(BendSegment first, BendSegment second, boolean fixed) {
      super(first.getEdge(), first.getX(), first.getY(), first.getOrientation());
      this.first = first;
      this.second = second;
      setFixed(fixed);
      y.b.g line = first.secondLine;
      double lineLength = line.do_();
      double minLength = lineLength - second.getMaxLength();
      setMinLength(minLength);
      double maxLength = first.getMaxLength();
      setMaxLength(maxLength);
      double extent = maxLength - minLength;
      setDesiredLength(Math.max(minLength, Math.min(maxLength, lineLength / 2.0)));
      // Bounds cover the middle line across and, along the cut axis, a span of lineLength + (max −
      // min) placed by the cut direction.
      if (line.else_()) {
        double minX = Math.min(line.byte_().a(), line.int_().a());
        if (isNegativeY()) {
          bounds = new y.b.k(minX, getY() - maxLength, lineLength, lineLength + extent);
        } else {
          bounds = new y.b.k(minX, getY() - lineLength + minLength, lineLength, lineLength + extent);
        }
      } else {
        double minY = Math.min(line.byte_().if_(), line.int_().if_());
        if (isNegativeX()) {
          bounds = new y.b.k(getX() - maxLength, minY, lineLength + extent, lineLength);
        } else {
          bounds = new y.b.k(getX() - lineLength + minLength, minY, lineLength + extent, lineLength);
        }
      }
    }

    public y.b.k a() {
      return bounds;
    }

    public Object getGroupKey() {
      return first.getGroupKey();
    }

    /**
     * Returns one of the two lists itself when the other is empty; otherwise returns a new list
     * holding both, duplicates included.
     */
    public List getGroupKeys() {
      List groupKeys1 = first.getGroupKeys();
      List groupKeys2 = second.getGroupKeys();
      if (groupKeys1.isEmpty()) {
        return groupKeys2;
      }
      if (groupKeys2.isEmpty()) {
        return groupKeys1;
      }
      y.d.ab groupKeys = new y.d.ab(groupKeys1);
      groupKeys.addAll(groupKeys2);
      return groupKeys;
    }

    public y.d.ab getBendPoints() {
      y.d.ab points = new y.d.ab();
      double length = getLength();
      double x = getX();
      double y = getY();
      y.b.g line = first.secondLine;
      // rest is the part of the middle line the first cut leaves over. With middle 16, length 8
      // and a horizontal middle in negative y, the points are (x, y − 8) and (second x, y + 8).
      double rest = length - line.do_();
      if (line.else_()) {
        points.add(new y.b.m(x, y + (isNegativeY() ? -length : length)));
        points.add(new y.b.m(second.getX(), y + (isNegativeY() ? -rest : rest)));
      } else {
        points.add(new y.b.m(x + (isNegativeX() ? -length : length), y));
        points.add(new y.b.m(x + (isNegativeX() ? -rest : rest), second.getY()));
      }
      return points;
    }
  }
  
  
  /**
   * A segment that replaces a single bend between two lines of an edge path.
   */
  static class BendSegment extends Segment {
    private Cell cell;
    final y.b.g firstLine;
    final y.b.g secondLine;
    private int index;
    private Object groupKey;
    private List groupKeys;
    private y.b.k bounds;

    /**
     * Length and min length stay 0; the max comes from the lines and the obstacles.
     */
    public static BendSegment create(y.b.g firstLine, y.b.g secondLine, Cell cell, int index) {
      BendSegment segment = createSegment(firstLine, secondLine, cell, index, false);
      segment.setMaxLength(segment.computeMaxLength());
      return segment;
    }

    /**
     * Min, max and length are equal, so buildConstraintGraph ties the segment to its max node.
     */
    public static BendSegment createFixed(y.b.g firstLine, y.b.g secondLine, Cell cell, int index, double length) {
      BendSegment segment = createSegment(firstLine, secondLine, cell, index, true);
      segment.setLength(length);
      segment.setMinLength(length);
      segment.setMaxLength(length);
      return segment;
    }

    /**
     * The bend point takes x from the vertical line and y from the horizontal line, whichever of
     * the two came first on the path.
     */
    private static BendSegment createSegment(y.b.g firstLine, y.b.g secondLine, Cell cell, int index, boolean fixed) {
      y.b.g horizontal = firstLine.else_() ? firstLine : secondLine;
      y.b.g vertical = firstLine.new_() ? firstLine : secondLine;
      double x = vertical.byte_().a;
      double y = horizontal.byte_().for_;
      byte orientation = computeOrientation(horizontal, vertical);
      return new BendSegment(firstLine, secondLine, cell, index, x, y, orientation, fixed);
    }

    BendSegment(y.b.g firstLine, y.b.g secondLine, Cell cell, int index, double x, double y, byte orientation,
      boolean fixed) {
      super(cell.getEdge(), x, y, orientation);
      this.cell = cell;
      this.firstLine = firstLine;
      this.secondLine = secondLine;
      this.index = index;
      setFixed(fixed);
      // groupKey is the group of the line after the bend; groupKeys holds both lines' groups, or a
      // shared empty list when neither has one.
      SegmentGroup group = cell.getLineInfo(index).getGroup();
      SegmentGroup nextGroup = cell.getLineInfo(index + 1).getGroup();
      groupKey = nextGroup;
      if (group != null || nextGroup != null) {
        groupKeys = new y.d.ab();
      } else {
        groupKeys = Collections.EMPTY_LIST;
      }
      if (group != null) {
        groupKeys.add(group);
      }
      if (nextGroup != null) {
        groupKeys.add(nextGroup);
      }
    }

    public Object getGroupKey() {
      return groupKey;
    }

    public List getGroupKeys() {
      return groupKeys;
    }

    /**
     * A square of side maxLength reaching away from the bend in the negative directions: a bend at
     * (10,10) with max 4 and orientation 1 gives (6, 6, 4, 4).
     */
    private y.b.k computeBounds() {
      double size = getMaxLength();
      return new y.b.k(getX() - (isNegativeX() ? size : 0.0), getY() - (isNegativeY() ? size : 0.0), size, size);
    }

    public y.b.k a() {
      if (bounds == null) {
        bounds = computeBounds();
      }
      return bounds;
    }

    /**
     * Limits the cut length by the lengths of both lines and by the obstacles
     * next to the bend.
     */
    private double computeMaxLength() {
      // Example for the first obstacle: y = 10, an obstacle spanning y 14 to 20, and a cut in
      // positive y. The max is capped by |10 − 20| = 10, then by distanceX + 4.
      double max = Math.min(firstLine.do_(), secondLine.do_());
      Obstacle firstObstacle = cell.firstObstacles[index];
      Obstacle secondObstacle = cell.secondObstacles[index];
      if (firstObstacle != null) {
        double distanceMinY = Math.abs(getY() - firstObstacle.getMinY());
        double distanceMaxY = Math.abs(getY() - firstObstacle.getMaxY());
        double otherDistance;
        if (!isNegativeY()) {
          max = Math.min(max, distanceMaxY);
          otherDistance = distanceMinY;
        } else {
          max = Math.min(max, distanceMinY);
          otherDistance = distanceMaxY;
        }
        double distanceX;
        if (isNegativeX()) {
          distanceX = Math.abs(getX() - firstObstacle.getMinX());
        } else {
          distanceX = Math.abs(getX() - firstObstacle.getMaxX());
        }
        max = Math.min(max, distanceX + otherDistance);
      }
      if (secondObstacle != null) {
        double distanceMinX = Math.abs(getX() - secondObstacle.getMinX());
        double distanceMaxX = Math.abs(getX() - secondObstacle.getMaxX());
        double otherDistance;
        if (isNegativeX()) {
          max = Math.min(max, distanceMinX);
          otherDistance = distanceMaxX;
        } else {
          max = Math.min(max, distanceMaxX);
          otherDistance = distanceMinX;
        }
        double distanceY;
        if (isNegativeY()) {
          distanceY = Math.abs(getY() - secondObstacle.getMinY());
        } else {
          distanceY = Math.abs(getY() - secondObstacle.getMaxY());
        }
        max = Math.min(max, distanceY + otherDistance);
      }
      return max;
    }

    public y.d.ab getBendPoints() {
      y.d.ab points = new y.d.ab();
      double x = getX();
      double y = getY();
      double length = getLength();
      // Below EPSILON the bend is kept as a single point instead of two equal ones.
      if (length < EPSILON) {
        points.add(new y.b.m(x, y));
        return points;
      }
      double x1 = x;
      double y1 = isNegativeY() ? y - length : y + length;
      double x2 = isNegativeX() ? x - length : x + length;
      double y2 = y;
      // The offset along y lies on the vertical line, so it comes first when the path enters the
      // bend on that line. A bend at (10,10) with length 3 in orientation 2 gives (10,13), then
      // (13,10).
      if (firstLine.new_()) {
        points.add(new y.b.m(x1, y1));
        points.add(new y.b.m(x2, y2));
      } else {
        points.add(new y.b.m(x2, y2));
        points.add(new y.b.m(x1, y1));
      }
      return points;
    }
  }
  
  
  /**
   * Orientation tells which way the cut points move from the bend: 1 and 3 go toward negative x, 0
   * and 1 toward negative y, and 1 and 2 are outer.
   */
  abstract static class Segment implements y.b.c {
    public static final byte ORIENTATION_POSITIVE_X_NEGATIVE_Y = 0;
    public static final byte ORIENTATION_NEGATIVE_X_NEGATIVE_Y = 1;
    public static final byte ORIENTATION_POSITIVE_X_POSITIVE_Y = 2;
    public static final byte ORIENTATION_NEGATIVE_X_POSITIVE_Y = 3;
    private final byte orientation;
    private final y.d.h edge;
    private final double x;
    private final double y;
    private boolean fixed;
    /**
     * Sheared bend coordinate, set by buildConstraintGraph and read by offsetSegments.
     */
    double offset;
    /**
     * This segment's node in the constraint graph most recently built for it.
     */
    y.d.y_2 node;
    private double minLength;
    private double maxLength;
    private double length;
    private double desiredLength;

    protected Segment(y.d.h edge, double x, double y, byte orientation) {
      this.edge = edge;
      this.x = x;
      this.y = y;
      this.orientation = orientation;
    }

    public byte getOrientation() {
      return orientation;
    }

    public boolean isNegativeX() {
      return orientation == 1 || orientation == 3;
    }

    public boolean isNegativeY() {
      return orientation == 0 || orientation == 1;
    }

    public boolean isOuter() {
      return orientation == 1 || orientation == 2;
    }

    public y.d.h getEdge() {
      return edge;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    /**
     * These four return the points at the min or max length along both axes from the bend; their
     * midpoints with the bend give the constraint coordinates.
     */
    public double getMinLengthX() {
      if (isNegativeX()) {
        return x - minLength;
      }
      return x + minLength;
    }

    public double getMinLengthY() {
      if (isNegativeY()) {
        return y - minLength;
      }
      return y + minLength;
    }

    public double getMaxLengthX() {
      if (isNegativeX()) {
        return x - maxLength;
      }
      return x + maxLength;
    }

    public double getMaxLengthY() {
      if (isNegativeY()) {
        return y - maxLength;
      }
      return y + maxLength;
    }

    protected double getMinLength() {
      return minLength;
    }

    protected void setMinLength(double minLength) {
      this.minLength = minLength;
    }

    protected double getMaxLength() {
      return maxLength;
    }

    protected void setMaxLength(double maxLength) {
      this.maxLength = maxLength;
    }

    public double getLength() {
      return length;
    }

    public void setLength(double length) {
      this.length = length;
    }

    public double getDesiredLength() {
      return desiredLength;
    }

    public void setDesiredLength(double desiredLength) {
      this.desiredLength = desiredLength;
    }

    public Object getGroupKey() {
      return null;
    }

    public List getGroupKeys() {
      return Collections.EMPTY_LIST;
    }

    public boolean isFixed() {
      return fixed;
    }

    protected void setFixed(boolean fixed) {
      this.fixed = fixed;
    }

    public abstract y.d.ab getBendPoints();

    /**
     * Example: bend (10,10) with a vertical line from y 0 to 10 and a horizontal line from x 10 to
     * 20. The vertical line starts at a smaller y, and the horizontal one does not start at a
     * smaller x, so orientation 0 puts the cuts at (10, 10 − L) and (10 + L, 10).
     */
    public static byte computeOrientation(y.b.g horizontal, y.b.g vertical) {
      boolean verticalStartsAbove =
        Math.min(vertical.byte_().for_, vertical.int_().for_) + EPSILON < horizontal.byte_().for_;
      boolean horizontalStartsLeft =
        Math.min(horizontal.byte_().a, horizontal.int_().a) + EPSILON < vertical.byte_().a;
      if (verticalStartsAbove && !horizontalStartsLeft) {
        return ORIENTATION_POSITIVE_X_NEGATIVE_Y;
      }
      if (verticalStartsAbove) {
        return ORIENTATION_NEGATIVE_X_NEGATIVE_Y;
      }
      if (!horizontalStartsLeft) {
        return ORIENTATION_POSITIVE_X_POSITIVE_Y;
      }
      return ORIENTATION_NEGATIVE_X_POSITIVE_Y;
    }
  }
  
  
  /**
   * Creates the segments for the bends of a single edge path.
   */
  class SegmentBuilder {
    private final List segments;

    /**
     * Walks consecutive line pairs; a bend exists wherever else_() differs. pending holds the
     * previous bend until the next one shows whether the two combine.
     */
    SegmentBuilder(Cell cell, boolean fixed) {
      y.b.g[] lines = cell.getLineSegments();
      ArrayList segments = new ArrayList();
      double desiredLength = getShortEdgeLength() / 2.0 * SQRT_2;
      BendSegment pending = null;
      // Fixed lengths are consumed in bend order; if they run out, the length is 0.
      Iterator fixedLengths = fixed && cell.fixedLengths != null
        ? cell.fixedLengths.iterator()
        : Collections.EMPTY_LIST.iterator();
      for (int i = 0; i < lines.length - 1; i++) {
        y.b.g line = lines[i];
        y.b.g nextLine = lines[i + 1];
        if (line.else_() != nextLine.else_()) {
          BendSegment segment;
          if (fixed) {
            segment = BendSegment.createFixed(line, nextLine, cell, i,
              fixedLengths.hasNext() ? ((Double) fixedLengths.next()).doubleValue() : 0.0);
          } else {
            segment = BendSegment.create(line, nextLine, cell, i);
            segment.setDesiredLength(desiredLength);
          }
          if (canCombine(pending, segment)) {
            if (!fixed) {
              // When combining, the middle line is bounded by canCombine, so only the outer lines
              // limit each max.
              limitMaxLength(pending, true, false);
              limitMaxLength(segment, false, true);
            }
            segments.add(new CombinedSegment(pending, segment, fixed));
            pending = null;
          } else if (pending != null) {
            if (!fixed) {
              limitMaxLength(pending, true, true);
            }
            segments.add(pending);
            pending = segment;
          } else {
            pending = segment;
          }
        }
      }
      if (pending != null) {
        if (!fixed) {
          limitMaxLength(pending, true, true);
        }
        segments.add(pending);
      }
      this.segments = segments;
    }

    /**
     * Combines adjacent bends that share a line no longer than shortEdgeLength, whose capped maxes
     * together reach that line, and that turn opposite in both x and y. Example: middle 16, maxes
     * 10 and 8 give 18 ≥ 16.
     */
    private boolean canCombine(BendSegment first, BendSegment second) {
      if (first != null && first.secondLine == second.firstLine) {
        double length = first.secondLine.do_();
        double firstMax = Math.min(first.getMaxLength(), first.firstLine.do_() * getSegmentSpacing());
        double secondMax = Math.min(second.getMaxLength(), second.secondLine.do_() * getSegmentSpacing());
        if (!(length > getShortEdgeLength()) && !(firstMax + secondMax < length)) {
          if (first.isNegativeY() != second.isNegativeY() && first.isNegativeX() != second.isNegativeX()) {
            return true;
          }
          return false;
        }
        return false;
      }
      return false;
    }

    private void limitMaxLength(BendSegment segment, boolean useFirstLine, boolean useSecondLine) {
      double length = Double.MAX_VALUE;
      if (useFirstLine) {
        length = segment.firstLine.do_();
      }
      if (useSecondLine) {
        length = Math.min(length, segment.secondLine.do_());
      }
      segment.setMaxLength(Math.min(getSegmentSpacing() * length, segment.getMaxLength()));
    }

    public List getSegments() {
      return segments;
    }

    /**
     * Collects the bend points of the segments in the order the builder created them, which
     * follows the path.
     */
    public y.d.ab getPolyline() {
      y.d.ab points = new y.d.ab();
      if (segments != null && !segments.isEmpty()) {
        Iterator iterator = segments.iterator();
        while (iterator.hasNext()) {
          points.a(((Segment) iterator.next()).getBendPoints());
        }
      }
      return points;
    }
  }
  
}
