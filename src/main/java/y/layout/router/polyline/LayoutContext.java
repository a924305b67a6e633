/*
 * Declares queries for per-cell lists, items within a rectangle, and the overall area.
 */
package y.layout.router.polyline;

import java.util.List;
import y.geom.Rectangle2D;

public interface LayoutContext {
   List getNodeList(GridCell cell);

   List getRectItems(Rectangle2D area);

   Rectangle2D getArea();
}
