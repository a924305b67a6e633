/*
 * Feeds the horizontal and vertical path segments of edges not selected for routing into the grid
 * cells of the routing search. initialize gathers them into one pending list, and the next
 * visitCell attaches that list to the cell being visited. visitCellEdges passes each run of a cell
 * on to the given cells its segments pass through. finishCell turns every run left on a cell into
 * an EdgeRoutingInfo for that cell's interval sweep. Runs stay in segmentsByCell until release
 * clears it.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.geom.LineSegment;
import y.geom.LineSegmentCursor;
import y.geom.Location;
import y.geom.Rectangle2D2;
import y.graph.ChainList;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.EdgeCursor;
import layout.sequence.LabelSide;
import layout.sequence.LayoutGraph;

class PathSegmentBuilder extends AbstractPenaltyStage {
   private static final double EPSILON = 1.0E-6D;
   /**
    * Runs of consecutive segments per cell; a cell's entry is removed once visitCellEdges has
    * distributed it.
    */
   private HashMap segmentsByCell;
   /**
    * Runs collected by initialize, waiting for the first visitCell.
    */
   private List pendingSegments;

   public void release() {
      super.release();
      this.segmentsByCell = null;
      this.pendingSegments = null;
   }

   public void visitCellEdges(GridCell cell, List cells) {
      int flag = PenaltyCalculator.interruptFlag;
      List runs = (List)this.segmentsByCell.get(cell);
      if (runs != null) {
         nextRun:
         for (EdgeRun run : (List<EdgeRun>)runs) {
            Edge edge = run.edge;
            GridCell current = null;
            int start = 0;
            int index = 0;
            while(true) {
               GridCell open;
               scan: {
                  if (index < run.segments.length) {
                     LineSegment segment = run.segments[index];
                     open = current;
                     if (flag == 0) {
                        advance: {
                           split: {
                              // the run leaves the current cell: hand over the part inside it
                              if (open != null && !current.getRect().contains(segment.getEnd())) {
                                 // The slice includes the segment that leaves the cell, and so
                                 // does the next slice because start is reset to its index, so a
                                 // crossing segment appears in both cells.
                                 this.addRun(current, this.sliceRun(edge, run, start, index - start + 1));
                                 if (flag == 0) {
                                    break split;
                                 }
                              }

                              if (current != null) {
                                 break advance;
                              }
                           }

                           // Also gives one-segment runs to cells the segment crosses without
                           // ending in. If no cell holds its end, the rest of the run is dropped.
                           current = this.findNextCell(cells, segment, current, run.offset + index, edge);
                           start = index;
                           if (current == null) {
                              open = current;
                              break scan;
                           }
                        }

                        index++;
                        if (flag == 0) {
                           continue;
                        }

                        open = current;
                     }
                  } else {
                     open = current;
                  }
               }

               if (open != null) {
                  // The part from the last change of cell to the end of the run goes to the cell
                  // holding its final point.
                  this.addRun(current, this.sliceRun(edge, run, start, run.segments.length - start));
                  if (flag != 0) {
                     return;
                  }

                  if (flag != 0) {
                     break;
                  }
               }

               continue nextRun;
            }

            break;
         }

         // The parent cell no longer needs its runs once they have been passed on.
         this.segmentsByCell.remove(cell);
      }
   }

   /**
    * The offset keeps indices relative to the edge's path: slicing 2 segments from index 2 of a
    * run with offset 3 gives offset 5.
    */
   private EdgeRun sliceRun(Edge edge, EdgeRun run, int start, int length) {
      LineSegment[] segments = new LineSegment[length];
      System.arraycopy(run.segments, start, segments, 0, length);
      return new EdgeRun(edge, segments, run.offset + start);
   }

   /**
    * Returns the cell containing the segment's end, or null. Every other intersecting cell except
    * previous receives the segment as a one-segment run tagged with the given path index.
    */
   private GridCell findNextCell(List cells, LineSegment segment, GridCell previous, int index, Edge edge) {
      int flag = PenaltyCalculator.interruptFlag;
      GridCell next = null;

      for (GridCell candidate : (List<GridCell>)this.cellsIntersecting(cells, segment)) {
         if (candidate.getRect().contains(segment.getEnd())) {
            next = candidate;
            if (flag == 0) {
               continue;
            }
         }

         if (candidate == previous) {
            continue;
         }

         this.addRun(candidate, new EdgeRun(edge, new LineSegment[]{segment}, index));
         if (flag != 0) {
            break;
         }
      }

      return next;
   }

   private void addRun(GridCell cell, EdgeRun run) {
      List runs = (List)this.segmentsByCell.get(cell);
      if (runs == null) {
         runs = new ArrayList();
         this.segmentsByCell.put(cell, runs);
      }

      runs.add(run);
   }

   private List cellsIntersecting(List cells, LineSegment segment) {
      int flag = PenaltyCalculator.interruptFlag;
      List result = new ArrayList();
      Iterator iterator = cells.iterator();

      while(iterator.hasNext()) {
         GridCell cell = (GridCell)iterator.next();
         if (segment.intersects(cell.getRect())) {
            if (flag != 0) {
               return result;
            }

            result.add(cell);
            if (flag != 0) {
               break;
            }
         }
      }

      return result;
   }

   public void finishCell(GridCell cell) {
      int flag = PenaltyCalculator.interruptFlag;
      List runs = (List)this.segmentsByCell.get(cell);
      // Each run becomes one EdgeRoutingInfo, with its entry and exit points classified against
      // the cell border.
      if (runs != null && runs.size() > 0) {
         IntervalSweep sweep = cell.getSideSet();
         Iterator iterator = runs.iterator();

         do {
            if (!iterator.hasNext()) {
               return;
            }

            EdgeRun run = (EdgeRun)iterator.next();
            Rectangle2D2 bounds = cell.getRect();
            Location first = run.segments[0].getStart();
            Location last = run.segments[run.segments.length - 1].getEnd();
            PathSegmentBuilder.EdgeSide start = this.classifyEnd(bounds, first, true);
            PathSegmentBuilder.EdgeSide end = this.classifyEnd(bounds, last, false);
            sweep.sweep(new EdgeRoutingInfo(run.edge, cell, start.endpoint, end.endpoint, start.side, end.side, run.offset));
         } while(flag == 0);
      }
   }

   /**
    * Tests the minimum x, maximum x, minimum y and maximum y borders in that order, each with a
    * 1e-6 tolerance, so a corner point takes the first border that matches. Sides for end points
    * are mirrored: a start on the minimum x border gives WEST, and an end there gives EAST. The
    * Box2 is a zero-length box at the point on that border, and a point off the border gives
    * nulls.
    */
   private PathSegmentBuilder.EdgeSide classifyEnd(Rectangle2D2 bounds, Location point, boolean isStart) {
      double minX = bounds.getX();
      double maxX = minX + bounds.getWidth();
      double minY = bounds.getY();
      double maxY = minY + bounds.getHeight();
      double x = point.getX();
      double y = point.getY();
      if (x < minX + 1.0E-6D) {
         return new PathSegmentBuilder.EdgeSide(isStart ? LabelSide.WEST : LabelSide.EAST, new Box2(y, y, minX, true));
      } else if (x > maxX - 1.0E-6D) {
         return new PathSegmentBuilder.EdgeSide(isStart ? LabelSide.EAST : LabelSide.WEST, new Box2(y, y, maxX, true));
      } else if (y < minY + 1.0E-6D) {
         return new PathSegmentBuilder.EdgeSide(isStart ? LabelSide.NORTH : LabelSide.SOUTH, new Box2(x, x, minY, false));
      } else {
         return y > maxY - 1.0E-6D ? new PathSegmentBuilder.EdgeSide(isStart ? LabelSide.SOUTH : LabelSide.NORTH, new Box2(x, x, maxY, false)) : new PathSegmentBuilder.EdgeSide((LabelSide)null, (Box2)null);
      }
   }

   public void visitCell(GridCell cell) {
      // Only the first visit after initialize receives the pending runs.
      if (this.pendingSegments != null) {
         this.segmentsByCell.put(cell, this.pendingSegments);
         this.pendingSegments = null;
      }

   }

   public void initialize(RoutingContext2 context, EdgeRouterStage stage) {
      int flag = PenaltyCalculator.interruptFlag;
      super.initialize(context, stage);
      LayoutGraph graph = context.getEdgeInfo();
      this.segmentsByCell = new HashMap();
      NodeDataProvider settings = context.getContext();
      DataProvider selectedEdges = graph.getDataProvider(settings.getSelectedEdgesKey());
      // Segments are collected only for a nonzero scope and when selected edges are marked.
      if (settings.getScope() != 0 && selectedEdges != null) {
         this.pendingSegments = new ChainList();
         EdgeCursor cursor = graph.edges();

         while(true) {
            boolean ok = cursor.ok();
            edgeLoop:
            while(true) {
               if (ok) {
                  Edge edge = cursor.edge();
                  edgeBlock: {
                     // only edges that are not routed themselves contribute segments
                     if (!selectedEdges.getBool(edge)) {
                        LineSegmentCursor segments = graph.getPath(edge).segments();
                        // An orthogonal edge goes in as one run of its whole path with offset 0;
                        // other edges contribute each horizontal or vertical segment on its own.
                        if (NodeDataProvider.isOrthogonal(edge, graph)) {
                           LineSegment[] allSegments = NodeDataProvider.getSegments(edge, graph);
                           this.pendingSegments.add(new EdgeRun(edge, allSegments, 0));
                           if (flag == 0) {
                              break edgeBlock;
                           }
                        }

                        // index counts every segment, skipped diagonal ones included, so offsets
                        // match positions in the edge's path.
                        int index = 0;
                        do {
                           if (!segments.ok()) {
                              break;
                           }

                           LineSegment segment = segments.segment();
                           ok = this.isAxisParallel(segment);
                           if (flag != 0) {
                              continue edgeLoop;
                           }

                           if (ok) {
                              this.pendingSegments.add(new EdgeRun(edge, new LineSegment[]{segment}, index));
                           }

                           segments.next();
                           ++index;
                        } while(flag == 0);
                     }
                  }

                  cursor.next();
                  if (flag == 0) {
                     break;
                  }
               }

               return;
            }
         }
      }
   }

   private boolean isAxisParallel(LineSegment segment) {
      return segment.isVertical() || segment.isHorizontal();
   }

   /**
    * Where a run enters or leaves a cell: the border side and a zero-length box on it, both null
    * when the point is not on the border.
    */
   private static class EdgeSide {
      final Box2 endpoint;
      final LabelSide side;

      private EdgeSide(LabelSide side, Box2 endpoint) {
         this.side = side;
         this.endpoint = endpoint;
      }
   }

   /**
    * A stretch of consecutive segments of one edge; offset is the index of the first one in the
    * edge's path.
    */
   private static class EdgeRun {
      private final Edge edge;
      private final int offset;
      private final LineSegment[] segments;

      private EdgeRun(Edge edge, LineSegment[] segments, int offset) {
         this.edge = edge;
         this.segments = segments;
         this.offset = offset;
      }
   }
}
