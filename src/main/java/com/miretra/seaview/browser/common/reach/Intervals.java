package com.miretra.seaview.browser.common.reach;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.layout.NodeOrder;
import com.miretra.foundation.graph.layering.SortedLayeredGraph;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.util.Interval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This 'singleton' calculates and caches layout information (intervals)
 */
public class Intervals {


  //////////////////////////////////////////////////////////////////////////
  // singleton
  //////////////////////////////////////////////////////////////////////////

  private static final Intervals INSTANCE = new Intervals();

  /**
   * INSTANCE also serves as the property key under which intervals are cached on nodes.
   */
  private Intervals() { }

  public static final Intervals get() {
    return INSTANCE;
  }


  //////////////////////////////////////////////////////////////////////////
  // interval computation
  //////////////////////////////////////////////////////////////////////////

  /**
   * determines which interval belongs to a particular object.
   */
  public Interval intervalOf(HiViewObject node) {

    // Root and external nodes end the recursion with the default interval, which is never cached.
    if (node.isRoot() || node.isExternal())
      return Interval.DEFAULT;

    Interval range = (Interval)node.getProperty(INSTANCE);
    if (range!=null)
      return range;

    // the interval is assigned when the parent's interval is distributed
    // among its children; the parent's interval is found the same way,
    // and every distributed interval is cached on its node

    distribute(node.getParent());

    range = (Interval)node.getProperty(INSTANCE);

    // Thrown if the node was not among the children listed from its parent's child graph.
    if (range==null)
      throw new IllegalStateException();

    return range;

  } // intervalOf

  /**
   * breaks a parent's interval up into sub-intervals for its children
   */
  private void distribute(HiViewObject node) {

    // Recurses up the parent chain, so ancestors' intervals are assigned and cached first.
    Interval range = intervalOf(node);

    //get the total amount given
    double total = range.length();

    //length of the interval per unit of the node's size
    double ssize = (node.getSize()==0? 0 : total/node.getSize());

    // split up the interval used by the node among its children
    double start = range.start;
    // Every child's cached interval is overwritten, not just the one asked for.
    List children = children(node);
    for (Iterator iter = children.iterator(); iter.hasNext();) {
      HiViewObject child = (HiViewObject)iter.next();

      // Children are placed back to back in rank order, and they fill the parent exactly only if
      // their sizes sum to the parent's size.
      double end = start + (child.getSize() * ssize);
      child.setProperty(INSTANCE, new Interval(start, end));
      start = end;
    }

  } // distribute

  private List children(HiViewObject node) {
    ArrayList children = new ArrayList();
    CollabGraph g = node.getChildGraph(false);

    // Child order is rank by rank, then by position within the rank.
    SortedLayeredGraph lg = new SortedLayeredGraph(g, NodeOrder.defaultOrder());

    for(int i = 0; i < lg.getRankCount(); i++)
      for(int x = 0; x < lg.getRank(i).size(); x++) {
        SortedLayeredGraph.SortedNode sn = lg.getRank(i).get(x);
        children.add(node.getHiView().findObject(sn.getNodeKey(), true));
      }

    return children;
  } // children


} // Intervals
