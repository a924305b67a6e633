package layout.tree;

import java.util.Comparator;

import layout.sequence.bh;

/**
 * Compares edges by the graph's value for the node each edge yields through
 * h(); larger values come first. Differences are scaled by 100 and truncated.
 */
class NodeDistanceComparator implements Comparator, y.a.w.b {
  /**
   * See above.
   * 
   * @param o1 edge 1.
   * @param o2 edge 2.
   * @return see above.
   */
  public int compare(Object o1, Object o2) {
    y.d.y_2 s1 = ((y.d.h) o1).h();
    y.d.y_2 s2 = ((y.d.h) o2).h();
    bh gs = (bh) s1.case_();
    // The values are read crosswise, d1 for s2 and d2 for s1, so a larger value sorts first.
    double d1 = gs.b(s2);
    double d2 = gs.b(s1);
    // Differences under 0.01 truncate to 0 and compare equal; 0.004 gives 0.
    return (int) (100 * (d1 - d2));
  }
}
