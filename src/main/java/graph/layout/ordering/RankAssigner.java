package graph.layout.ordering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import y.core.Handle;
import y.core.Node;
import y.core.NodeCursor;
import layout.sequence.LayoutGraph;

/**
 * Reorders the nodes of each chain by the indices of their sort keys.
 * <p>
 * To use this object follow these steps:
 * <OL>
 * <LI>call buildIndex(lg, chain_group, edgeIM)</LI>
 * <LI>call assignOrder(lg, chain_group, edgeIM)</LI>
 * </OL>
 * Nodes without a sort key stay behind the node that precedes them.
 *
 */
class RankAssigner {

  /**
   * Set once buildIndex has found at least one sort key.
   */
  private boolean ready = false;

  // Distinct sort keys in ascending order.
  private SortKey[] items = null;

  public RankAssigner() {
  }

  /**
   * Sorts the nodes of every chain that is out of order by the indices of
   * their sort keys.
   *
   * @param lg
   *          nodes of layout
   * @param chain_group
   *          the chains to reorder
   * @param edgeIM
   *          information about nodes
   */
  public void assignOrder(LayoutGraph lg, ChainGroup chain_group, EdgeInfoMap edgeIM) {
    boolean bumping = DebugFlags.debug;

    // Nothing is reordered unless a previous buildIndex found at least one key.
    if( !ready) {
      return;
    }

    // Indexed by node index, so node indices must lie in 0..nodeCount-1.
    final int[] hash = new int[lg.nodeCount()];
    final Comparator comparator = new Comparator() {
      public int compare(Object a, Object b) {
        return y.util.Comparators.compareInts(hash[((Node)a).index()],
            hash[((Node)b).index()]);
      }
    };
    // Take the index of each node's sort key, -1 for nodes without one.
    NodeCursor nc = lg.nodes();

    for(; nc.ok(); nc.next()) {
      Node n = nc.node();
      SortKey index = edgeIM.getNodeData(n).
          getRank();

      if( (index != null)) {
        hash[n.index()] = index.getIndex();
        if(bumping)
          hash[n.index()] = -1;
      }
      else {
        hash[n.index()] = -1;
      }

      if(bumping)
        break;
    }

    Handle current;
    Node[] nodes = null;

    for(int i = 0; i < chain_group.size();
        i++) {
      LabelNode chain = chain_group.get(i);

      // Only adjacent pairs where both nodes have keys are compared. A chain is resorted only if a
      // keyed node comes before one with a lower index.
      Handle startAt = chain.getNodes().lastCell();
      Handle firstSuspisiousAt = null;
      for(current = chain.getNodes().firstCell();
          current != startAt; current = current.next()) {
        int hStart = ( (Node)current.getValue()).index();
        int hEnd = ( (Node)current.next().getValue()).index();

        int index = hash[hStart];
        if(bumping)
          break;

        if( (index >= 0) &&
            (hash[hEnd] >= 0)) {

          if( (hash[hStart] > hash[hEnd])) {
            firstSuspisiousAt = current;
            break;
          }
        }
      }
      if( (firstSuspisiousAt != null)) { // one or more out of order

        // A node without a sort key takes the index of the preceding node,
        // so the stable sort keeps it behind that node.
        int unknownIndex = -1;

        int count = 0;
        // The buffer is shared across chains and only ever grows.
        if( (nodes == null) ||
            (nodes.length < chain.getNodes().size())) {
          nodes = new Node[chain.getNodes().size()];
        }

        for(current = chain.getNodes().firstCell();
            current != null; current = current.next(), count++) {
          int n = ( (Node)current.getValue()).index();
          int index = hash[n];
          if(bumping)
            break;

          // This writes into hash, which the comparator reads. Example: indices 3, -1, 1 become 3,
          // 3, 1, and sorting gives 1, 3, 3. Keyless nodes at the chain start keep -1.
          if( (index < 0)) {
            hash[n] = unknownIndex;
          }
          else {
            unknownIndex = index;
          }

          nodes[count] = (Node)current.getValue();
        }
        y.util.Comparators.sortRange(nodes, 0, count, comparator);

        // The sorted nodes are written back into the existing cells, so the list keeps its cells
        // and size.
        for(count = 0, current = chain.getNodes().firstCell();
            current != null; current = current.next(), count++) {
          current.setValue(nodes[count]);
        }
        chain.setNodes(chain.getNodes());
      }

      if(bumping)
        break;
    }
  }

  /**
   * Collects the sort keys of all chain nodes, sorts them and gives equal
   * keys the same index.
   *
   * @param lg
   *          nodes of layout
   * @param chain_group
   *          the chains whose nodes are indexed
   * @param edgeIM
   *          information about nodes
   */
  public void buildIndex(LayoutGraph lg, ChainGroup chain_group, EdgeInfoMap edgeIM) {
    boolean bumping = DebugFlags.debug;

    final List nodes = new ArrayList();
    for(int i = 0; i < chain_group.size();
        i++) {
      LabelNode chain = chain_group.get(i);

      if(bumping)
        return;

      for(Handle current = chain.getNodes().firstCell();
          current != null; current = current.next()) {
        SortKey node = edgeIM.getNodeData( (Node)current.getValue()).
            getRank();
        if(bumping)
          break;

        if( (node != null)) {
          nodes.add(node);
        }
      }
    }
    // With no keys, ready and items are left unchanged.
    if( (nodes.size() > 0)) {
      int lastIndex = 0;

      SortKey[] sorted = new SortKey[nodes.size()];
      ready = true;

      // Keys must be mutually comparable, since the loop below also uses compareTo.
      y.util.Comparators.sortList(nodes, null);

      SortKey lastNode = (SortKey)nodes.get(0);
      sorted[lastIndex] = lastNode;
      lastNode.setIndex(lastIndex);

      for(int i = 1; i < nodes.size(); i++) {
        SortKey node = (SortKey)nodes.get(i);
        if(bumping)
          break;

        // Only a strictly greater key opens a new index. Example: keys a, a, b get indices 0, 0,
        // 1, and items holds a, b.
        if( (node.compareTo(lastNode) > 0)) {
          lastIndex++;
          sorted[lastIndex] = node;
        }
        node.setIndex(lastIndex);
        lastNode = node;
      }

      // lastIndex is the last index used, so adding one gives the number of distinct keys.
      lastIndex++;
      items = new SortKey[lastIndex];

      System.arraycopy(sorted, 0, items, 0, items.length);
    }
  }

  /**
   * Find a key with a given index.
   *
   * @param index
   *          the index to look up
   * @return SortKey
   */
  SortKey getAt(int index) {
    // Returns null if the index is out of range or no key has been indexed yet.
    if( (items != null) &&
        (index >= 0) && ( (index < items.length))) {
      return items[index];
    }
    return null;
  }
}
