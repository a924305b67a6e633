/*
 * Extends LayoutStrategy with access to a Comparator supplied by each implementation.
 */
package layout.tree;

import java.util.Comparator;

public abstract interface SortedLayouter
  extends LayoutStrategy
{
  public abstract Comparator getComparator();
}
