/*
 * Removes loops where an edge's own path crosses itself, after the delegate stage has routed all
 * edges. For each edge, routeEdge finds the crossing segment pair lying farthest apart by segment
 * index and cuts out the path between them at the crossing point. It reports whether more than one
 * pair was seen, and routeAll then calls it again. When removeCrossings is set, splitAtCrossing
 * afterwards shortcuts one crossing between a vertical and a horizontal segment that have one
 * segment between them.
 */
package y.layout.router.polyline;

import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.IntersectionFinder;
import y.geom.Location;
import y.geom.Polyline;
import y.geom.Ray;
import y.geom.Segment;
import y.geom.SegmentIterator;
import y.layout.AbstractStage;
import layout.sequence.LayoutGraph;
import layout.sequence.PointUtil;

class SelfCrossingRemovalStage extends AbstractStage {
   /**
    * Data provider key for per-edge EdgeRouterSettings; their minimum and maximum lengths trim the
    * first and last segment before crossings are searched.
    */
   public static final Object SELF_CROSSING_DESCRIPTOR_KEY = "y.layout.router.polyline.SelfCrossingRemovalStage.LAYOUT_DESCRIPTOR_DPKEY";
   /**
    * Enables the splitAtCrossing pass after loop removal.
    */
   private final boolean removeCrossings;

   SelfCrossingRemovalStage(boolean removeCrossings) {
      this.removeCrossings = removeCrossings;
   }

   public boolean accepts(LayoutGraph graph) {
      // Without a delegate, every graph is accepted.
      return this.getDelegate() != null ? this.getDelegate().accepts(graph) : true;
   }

   public void routeAll(LayoutGraph graph) {
      int flag = PenaltyCalculator.controlFlag;
      if(this.getDelegate() != null) {
         // The delegate routes the edges before their paths are checked here.
         this.getDelegate().routeAll(graph);
      }

      EdgeCursor edges = graph.edgeCursor();

      while(edges.valid()) {
         Edge self = edges.current();
         // repeat while more than one crossing was found in the last pass
         while(this.routeEdge(self, graph)) {
         }

         if(this.removeCrossings) {
            this.splitAtCrossing(self, graph);
         }

         edges.next();

         if(flag != 0) {
            break;
         }
      }
   }

   private void splitAtCrossing(Edge self, LayoutGraph graph) {
      int flag = PenaltyCalculator.controlFlag;
      Location[] points = graph.getPath(self).getPoints();

      // Pairs segment i with segment i+2, skipping the one between them; a path with fewer than 4
      // points has no such pair.
      for(int i = 0; i <= points.length - 4; ++i) {
         Segment seg1 = new Segment(points[i], points[i + 1]);
         Segment seg2 = new Segment(points[i + 2], points[i + 3]);
         // Each role is filled from seg1 first, then from seg2; both roles must be filled.
         Segment vertical = seg1.isVertical()?seg1:(seg2.isVertical()?seg2:null);
         Segment horizontal = seg1.isHorizontal()?seg1:(seg2.isHorizontal()?seg2:null);
         if(vertical != null && horizontal != null) {
            double vsMin = Math.min(vertical.getStart().y, vertical.getEnd().y);
            double vsMax = Math.max(vertical.getStart().y, vertical.getEnd().y);
            double vsX = vertical.getStart().x;
            double hsMin = Math.min(horizontal.getStart().x, horizontal.getEnd().x);
            double hsMax = Math.max(horizontal.getStart().x, horizontal.getEnd().x);
            double hsY = horizontal.getStart().y;
            // Triggers when the vertical's y span strictly contains the horizontal's y, or the
            // horizontal's x span strictly contains the vertical's x; the shortcut point is
            // (vertical x, horizontal y).
            if(vsMin < hsY && vsMax > hsY || hsMin < vsX && hsMax > vsX) {
               // replace the two inner points by the crossing point
               ChainList newPoints = new ChainList();

               for(int k = 0; k <= i; ++k) {
                  newPoints.add(points[k]);

                  if(flag != 0) {
                     break;
                  }
               }

               newPoints.add(new Location(vsX, hsY));

               for(int k1 = i + 3; k1 < points.length; ++k1) {
                  newPoints.add(points[k1]);

                  if(flag != 0) {
                     return;
                  }
                  if(flag != 0) {
                     break;
                  }
               }

               // Only the first matching pair is rewritten. Example: points A, B, C, D at i = 0
               // become A, X, D.
               graph.setPath(self, newPoints);
               return;
            }
         }

         if(flag != 0) {
            break;
         }
      }
   }

   private boolean routeEdge(Edge self, LayoutGraph graph) {
      int flag = PenaltyCalculator.controlFlag;
      Polyline path = PointUtil.pathOf(graph, self);
      // maxIdx equals the segment count; paths with fewer than 4 segments are left alone and
      // report no further crossings.
      int maxIdx = path.pointCount() - 1;
      if(maxIdx < 4) {
         return false;
      } else {
         DataProvider descriptors = graph.getDataProvider(SELF_CROSSING_DESCRIPTOR_KEY);
         // Without a provider or an entry for the edge, no trimming happens.
         EdgeRouterSettings descriptor = descriptors == null ? null : (EdgeRouterSettings)descriptors.get(self);
         ChainList segments = new ChainList();
         // Segments are numbered from 1, so segment k runs from point k-1 to point k.
         int segmentIdx = 1;

         SegmentIterator segmentIterator = path.segments();
         while(segmentIterator.hasNext()) {
            Segment segment = segmentIterator.current();
            segmentBlock: {
               // the first segment is shortened at its start
               if(segmentIdx == 1 && descriptor != null && descriptor.getMinimumLength() > 0.0D) {
                  // A first segment no longer than the minimum length is left out of the search
                  // entirely; a longer one starts that distance further along.
                  if(!(descriptor.getMinimumLength() < segment.getLength())) {
                     break segmentBlock;
                  }
                  Ray direction = segment.getRay();
                  direction.normalize();
                  direction.setLength(descriptor.getMinimumLength());
                  Location newStart = Ray.pointAlong(segment.getStart(), direction);
                  segments.add(new IndexedSegment(newStart, segment.getEnd(), segmentIdx));

                  if(flag == 0) {
                     break segmentBlock;
                  }
               }

               // the last segment is changed at its end
               if(segmentIdx == maxIdx && descriptor != null && descriptor.getMaximumLength() > 0.0D) {
                  // Likewise, the last segment is dropped when no longer than the maximum length,
                  // or else ends that distance before its original end.
                  if(!(descriptor.getMaximumLength() < segment.getLength())) {
                     break segmentBlock;
                  }
                  Ray endDirection = new Ray(segment.getEnd(), segment.getStart());
                  endDirection.normalize();
                  endDirection.setLength(descriptor.getMaximumLength());
                  Location newEnd = Ray.pointAlong(segment.getEnd(), endDirection);
                  segments.add(new IndexedSegment(segment.getStart(), newEnd, segmentIdx));

                  if(flag == 0) {
                     break segmentBlock;
                  }
               }

               segments.add(new IndexedSegment(segment, segmentIdx));
            }
            ++segmentIdx;
            segmentIterator.next();
            if(flag != 0) {
               break;
            }
         }

         // CrossingFinder collects the reported intersections; only pairs whose segments actually
         // meet count.
         CrossingFinder finder = new CrossingFinder();
         IntersectionFinder.findIntersections(segments, finder);
         CrossingPair pair = finder.bestPair;
         if(pair != null) {
            Location[] points = path.getPoints();
            ChainList newPoints = new ChainList();

            // cut out the loop between the two crossing segments
            int i = 0;
            pathLoop:
            while(true) {
               // Keeps the points before segment minIndex, then the crossing, then the points from
               // the end of segment maxIndex on. Example: seven points with segments 2 and 5
               // crossing at X give p0, p1, X, p5, p6.
               if(i < pair.minIndex()) {
                  newPoints.add(points[i]);
                  ++i;
                  if(flag == 0) {
                     continue;
                  }
               } else {
                  newPoints.add(pair.crossingPoint);
               }

               for(int k = pair.maxIndex(); k < points.length; ++k) {
                  newPoints.add(points[k]);

                  if(flag != 0) {
                     break pathLoop;
                  }
                  if(flag != 0) {
                     break;
                  }
               }

               graph.setPath(self, newPoints);
               break;
            }
         }

         // True only when more than one pair crossed, which makes routeAll run this again on the
         // new path.
         return finder.multiplePairs;
      }
   }

   /**
    * Keeps the crossing pair with the largest index distance; on equal distance, the first pair
    * seen stays.
    */
   private static class CrossingFinder implements IntersectionFinder.Callback {
      private CrossingPair bestPair = null;
      private boolean multiplePairs = false;

      public void onIntersection(Object o1, Object o2) {
         IndexedSegment firstSeg = (IndexedSegment)o1;
         IndexedSegment secondSeg = (IndexedSegment)o2;
         Location loc = Segment.intersection(firstSeg, secondSeg);
         if(loc != null) {
            int separation = Math.abs(secondSeg.index - firstSeg.index);
            if(this.bestPair != null) {
               // Any second intersection marks multiple pairs, even when it is not kept.
               this.multiplePairs = true;
            }

            if(this.bestPair == null || separation > this.bestPair.separation) {
               this.bestPair = new CrossingPair(firstSeg, secondSeg, loc, separation);
            }
         }

      }
   }

   private static class CrossingPair {
      final IndexedSegment first;
      final IndexedSegment second;
      final Location crossingPoint;
      final int separation;

      private CrossingPair(IndexedSegment first, IndexedSegment second, Location crossingPoint, int separation) {
         this.first = first;
         this.second = second;
         this.crossingPoint = crossingPoint;
         this.separation = separation;
      }

      public int minIndex() {
         return Math.min(this.first.index, this.second.index);
      }

      public int maxIndex() {
         return Math.max(this.first.index, this.second.index);
      }
   }

   private static class IndexedSegment extends Segment {
      /**
       * 1-based position of the segment in the edge path.
       */
      final int index;

      private IndexedSegment(Segment segment, int index) {
         this(segment.getStart(), segment.getEnd(), index);
      }

      private IndexedSegment(Location start, Location end, int index) {
         super(start, end);
         this.index = index;
      }
   }
}
