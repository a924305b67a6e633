/*
 * Pairs a rectangle with an arbitrary object; both are set once at construction and are read
 * through getters.
 */
package y.layout.router.polyline;

import y.geom.Rectangle2D;

public class RectObjectPair {
   final Rectangle2D bounds;
   final Object label;

   public RectObjectPair(Rectangle2D bounds, Object label) {
      super();
      this.bounds = bounds;
      this.label = label;
   }

   public Rectangle2D getBounds() {
      return this.bounds;
   }

   public Object getLabel() {
      return this.label;
   }
}
