/*
 * Byte codes for left, right or both sides, plus a side-assignment callback.
 */
package y.layout.router.polyline;

interface PortSide {
   public static final byte LEFT = 0;
   public static final byte RIGHT = 1;
   public static final byte BOTH = 2;

   void assignSide(SearchNode from, RoutingContext context, byte ownSide);
}
