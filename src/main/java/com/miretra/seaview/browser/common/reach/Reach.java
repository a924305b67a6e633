package com.miretra.seaview.browser.common.reach;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.NodeKeyIterator;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserController;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Abstracts the entity reach calcualtion
 */
public class Reach {


  /**
   * <code>Reach</code> can only be fetched from one controller per
   * context, so this is kind of big-deal singleton.
   */
  public static Reach get(BrowserController controller, HiViewContext context) {
    // The Reach is cached on the context under its class, so the first caller's dependency filter
    // decides the graph for every later controller using this context.
    Reach reach = (Reach)context.getProperty(Reach.class);
    if (reach==null) {
      reach = new Reach(context, controller.getSession().getModel().getDependencyFilter());
      context.setProperty(Reach.class, reach);
    }
    return reach;
  }

  //////////////////////////////////////////////////////////////////////////
  // instance
  //////////////////////////////////////////////////////////////////////////

  private final CollabGraph graph;

  private Reach(HiViewContext context, DependencyFilter dependencies) {
    // The graph is fetched once here and kept for the life of the cached Reach.
    graph = context.getGraph(dependencies, true);
  }

  /**
   * -1 marks the node count as not yet computed; it is counted once on first call.
   */
  private int size = -1;

  public int size() {
    if (size==-1)
      size = graph.getNodes().size();
    return size;
  }

  //
  // methods computing particular reaches
  //

  public ReachResult reachOf(HiViewObject root) {
    // The Walk does the whole traversal in its constructor.
    Walk walk = new Walk(root);
    Set[] sets;
    // The layout is 0/1 for reached/visited in direction 0, 2/3 for direction 1, and 4/5 for the
    // nodes common to both directions.
    sets = new Set[6];
    sets[0] = walk.reached[0];
    sets[1] = walk.visited[0];
    sets[2] = walk.reached[1];
    sets[3] = walk.visited[1];
    sets[4] = intersect(walk.reached);
    sets[5] = intersect(walk.visited);
    return new ReachResult(this, root, sets);
  } // reachOf

  private Set intersect(Set[] sets) {
    // Copies first so retainAll leaves the walk's own sets unchanged.
    Set set = new HashSet(sets[0]);
    set.retainAll(sets[1]);
    return set;
  }

  /**
   * performs the traversal
   */
  public class Walk {

    /**
     * the element from which we are traversing
     */
    final HiViewObject root;

    /**
     * represents the subtree rooted at {@link #root}
     */
    final Set members;

    /**
     * the reached sets, one per direction
     */
    final Set[] reached;

    /**
     * the visited sets, one per direction
     */
    final Set[] visited;

    /**
     * constructor receives the element from which we are traversing
     */
    Walk(HiViewObject root) {

      this.members = new HashSet();
      this.reached = new Set[]{new HashSet(), new HashSet()};
      this.visited = new Set[]{new HashSet(), new HashSet()};

      this.root = root;

      // determine the members of the subtree rooted at "root"
      NodeKeyIterator nodes = graph.nodeIterator();
      while (nodes.hasNext()) {
        NodeKey node = nodes.next();
        // Membership is decided by the hierarchy, and members are never counted as reached or
        // visited.
        if (root.getHiView().findObject(node, true).isDescendantOf(root)) {
          members.add(node);
        }
      }

      // determine the set of reached nodes
      for (byte dir = 0; dir < 2; dir++) {

        for (Iterator iter = members.iterator(); iter.hasNext();) {
          NodeKey node = (NodeKey)iter.next();

          EdgeIterator edges = node.edges(dir);

          while (edges.hasNext()) {
            NodeKey next = edges.next().getTarget(dir);
            // Reached nodes lie one edge outside the subtree; each is added once per direction.
            if (!members.contains(next) && !reached[dir].contains(next)) { // node is reached
              reached[dir].add(next);
              // The visited set includes the reached node itself and everything found from it.
              visit(next, dir);
            }
          }

        }

      } // next dir

    } // Walk

    /**
     * visits a member of reached
     */
    private void visit(NodeKey node, byte dir) {

      // Stops on cycles and on nodes already entered from another reached node.
      if (visited[dir].contains(node))
        return;

      // mark as visited
      visited[dir].add(node);

      // visit downstream nodes
      EdgeIterator edges = node.edges(dir);
      while (edges.hasNext()) {
        NodeKey next = edges.next().getTarget(dir);
        // The traversal never passes back through the subtree.
        if (!members.contains(next))
          visit(next, dir);
      }

    } // visit

  } // Walk


} // Reach
