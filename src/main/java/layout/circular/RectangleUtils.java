/*
 * Bounding-box union and gap distance for rectangles.
 */
package layout.circular;

import y.geom.Rectangle2D2;

class RectangleUtils
{
  static Rectangle2D2 union (Rectangle2D2 a, Rectangle2D2 b) {
    // If either rectangle is null, the other one is returned, so two nulls give null.
    if (a == null || b == null) {
      return (a == null) ? b : a;
    }

    double x1 = Math.min (a.getX(), b.getX());
    double x2 = Math.max (a.getX() + a.getWidth(),
            b.getX() + b.getWidth());

    double y1 = Math.min (a.getY(), b.getY());
    double y2 = Math.max (a.getY() + a.getHeight(),
            b.getY() + b.getHeight());

    return new Rectangle2D2 (x1, y1, x2 - x1, y2 - y1);
  }

  static double distance (Rectangle2D2 a, Rectangle2D2 b) {
    if (Rectangle2D2.intersects (a, b)) return 0d;

    // Each gap is 0 where the intervals overlap and signed otherwise; squaring drops the sign. For
    // a=(0,0,10,10) and b=(13,14,5,5) the gaps are 3 and 4, so the distance is 5.
    double dx = axisDistance (a, b, false);
    double dy = axisDistance (a, b, true);

    return Math.sqrt (dx * dx + dy * dy);
  }

  private static double axisDistance (Rectangle2D2 a, Rectangle2D2 b, boolean vertical) {
    return intervalDistance (
            (vertical) ? a.getX() : a.getY(),
            (vertical) ? (a.getX()+a.getWidth()) : (a.getY()+a.getHeight()),
            (vertical) ? b.getX() : b.getY(),
            (vertical) ? (b.getX()+b.getWidth()) : (b.getY()+b.getHeight()));
  }

  private static double intervalDistance (double a1, double a2, double b1, double b2) {
    if (b2 < a1) return b2 - a1;
    if (a2 < b1) return b1 - a2;
    return 0;
  }
}
