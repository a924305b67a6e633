/*
 * SweepSource that also accepts items with an area, answers per-cell and per-item lookups, and
 * clears them.
 */
package y.layout.router.polyline;

import java.util.List;
import y.geom.Rectangle2D2;

public interface RoutingCallback extends SweepSource {
  void addRoutes(List routes, Rectangle2D2 area);
  
  List getRoutesFor(GridCell cell);
  
  List getRouteOf(RectObjectPair pair);
  
  void clearRoutes();
}
