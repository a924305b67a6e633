/*
 * Lists source-to-target paths of a weighted graph, cheapest first. PathIterator.initialize
 * reverses every edge, runs a single-source search from the target to get each node's distance and
 * next tree edge toward the target, restores the edges, and yields that tree path first. It then
 * prices every other usable edge by how much taking it adds over the tree path. It also walks the
 * tree from the target so that each node's Label tree merges its own cheapest extra edges into its
 * parent's persistent tree. Each advance() reads the queue's cheapest PathState, expands its chain
 * of extra edges into a full path by filling the gaps with tree edges, and queues the states that
 * price the next alternatives. The nodes, labels, distances and edgeFilter fields are outer state
 * that each iterator's initialize rewrites.
 */
package app.graph;

import java.util.Comparator;
import y.core.BooleanMap;
import y.core.ChainList;
import y.core.DataProvider;
import y.core.Edge;
import y.core.EdgeCursor;
import y.core.EdgeList;
import y.core.ElementCursor;
import y.core.Graph;
import y.core.Node;
import y.core.NodeCursor;
import y.core.NodeMap;
import y.util.ArrayStack;
import y.util.Comparators;
import y.util.GraphFactory;

class ShortestPaths
{
  private static final boolean debug = false;
  /**
   * Graph nodes by index; updateLabel reads out-edges through it.
   */
  private Node[] nodes;

  /**
   * Per node index, the root of the merged Label tree of extra edges usable on the tree path from
   * that node to the target, or null when there are none.
   */
  private Label[] labels;

  /**
   * Per edge extra cost over the tree path: its weight plus the head's distance to the target
   * minus the tail's.
   */
  private BooleanMap distances;

  /**
   * True only for edges that got an extra cost: not the node's own tree edge, and with a head
   * whose distance is below Double.MAX_VALUE.
   */
  private BooleanMap edgeFilter;

  /**
   * Node of a persistent tree keyed by the extra cost of edge; mergeLabels keeps a parent's edge
   * no dearer than its children's.
   */
  static class Label implements Cloneable
  {
    Label left;

    Label right;

    /**
     * Incremented by every merge that passes through this label, so it grows with the labels
     * inserted below it; mergeLabels compares it to pick a side.
     */
    int depth;

    Edge edge;

    /**
     * Eligible out-edges of node other than edge, in heap array order, or null when count is 0;
     * count is their number.
     */
    MinHeap heap;

    int count;

    int node;

    /**
     * Shallow copy: children, edge and heap are shared with the original.
     */
    public Object clone()
    {
      try {
        return super.clone();
      } catch (CloneNotSupportedException e) {
        throw new InternalError("Bogus");
      }
    }
  }

  static class PathState implements Cloneable
  {
    Label label;

    /**
     * -1 stands for label.edge; 0 or more stands for the label.heap entry at that position.
     */
    int index;

    PathState parent;

    /**
     * Extra cost of the whole path over the shortest one, the key the iterator's queue orders by.
     */
    double cost;

    public Object clone()
    {
      try {
        return super.clone();
      } catch (CloneNotSupportedException e) {
        throw new InternalError("Bogus");
      }
    }
  }

  /**
   * Array binary min-heap: the children of slot i sit at 2i+1 and 2i+2, which advance() relies on
   * to walk Label heaps as trees.
   */
  static class MinHeap
  {
    Object[] items;

    Comparator comparator;

    int count = 0;

    int capacity;

    MinHeap(int capacity, Comparator comparator)
    {
      this.items = new Object[capacity];
      this.comparator = comparator;
      this.capacity = capacity;
    }

    /**
     * Heapifies the given array in place, from the last parent down to slot 0.
     */
    MinHeap(Object[] items, Comparator comparator)
    {
      this.items = items;
      this.comparator = comparator;
      count = items.length;

      for (int i = items.length / 2 - 1; i >= 0; --i)
        siftDown(i);
    }

    /**
     * The loop runs while both children exist (k < n) and moves the smaller one up; the check
     * after it handles a lone left child at k == n, e.g. count 4 and i 1 give k 3, n 3, so the
     * loop is skipped.
     */
    void siftDown(int i)
    {
      Object tmp = items[i];

      int j = i;

      int k = 2 * i + 1;

      int n = count - 1;

      while (k < n) {
        if (comparator.compare(items[k], items[k + 1]) > 0)
          ++k;
        if (comparator.compare(tmp, items[k]) > 0) {
          items[j] = items[k];
          j = k;
          k = 2 * k + 1;
        } else
          break;
      }

      if (k == n && comparator.compare(tmp, items[k]) > 0) {
        items[j] = items[k];
        j = k;
      }

      items[j] = tmp;
    }

    /**
     * When full, grows by min(2*capacity, 1024), e.g. 128 to 384, then lifts the item by moving
     * larger parents down into the hole.
     */
    void insert(Object item)
    {
      if (count == capacity) {
        capacity += Math.min(2 * capacity, 1024);

        Object[] tmp = new Object[capacity];

        System.arraycopy(items, 0, tmp, 0, items.length);

        items = tmp;
      }

      int i = count;

      if (i > 0) {
        int j = (i - 1) / 2;

        if (comparator.compare(items[j], item) > 0) {
          items[i] = items[j];
          i = j;

          while (i > 0) {
            j = (i - 1) / 2;

            if (comparator.compare(items[j], item) > 0) {
              items[i] = items[j];
              i = j;
            } else {
              break;
            }
          }
        }
      }

      items[i] = item;
      count++;
    }

    /**
     * Precondition: the heap is not empty; the last item moves to the root and sinks.
     */
    Object pop()
    {
      Object top = items[0];
      items[0] = items[--count];
      siftDown(0);
      return top;
    }

    boolean isEmpty()
    {
      return count == 0;
    }

    int size()
    {
      return count;
    }

    Object get(int idx)
    {
      return items[idx];
    }
  }

  /**
   * Inserts l2 into the tree rooted at l1 without changing l1's nodes: each node on the descent is
   * cloned, so trees of other nodes that share subtrees stay valid. With a null l1, l2 becomes a
   * one-node tree.
   */
  Label mergeLabels(Label l1, Label l2)
  {
    if (l1 == null) {
      l2.right = null;
      l2.left = null;
      l2.depth = 0;
      return l2;
    }

    l1 = (Label) l1.clone();

    l1.depth++;

    // descend into the left subtree unless it is present and not shallower than the right one
    boolean single = l1.left == null
        || (l1.right != null && l1.right.depth > l1.left.depth);

    // The cheaper edge stays on top: if l1's costs more, l2 takes over l1's children and depth and
    // the cloned l1 is pushed down, e.g. costs 4 and 1 make l2 the root; on equal cost l1 stays.
    if (distances.getDouble(l1.edge) > distances.getDouble(l2.edge)) {
      l2.left = l1.left;
      l2.right = l1.right;
      l2.depth = l1.depth;
      if (single) {
        l2.left = mergeLabels(l2.left, l1);
      } else {
        l2.right = mergeLabels(l2.right, l1);
      }
      return l2;
    } else {
      if (single) {
        l1.left = mergeLabels(l1.left, l2);
      } else {
        l1.right = mergeLabels(l1.right, l2);
      }
      return l1;
    }
  }

  /**
   * Formats "(source target weight)" with the weight cut to an int, e.g. "(2 5 3)" for weight 3.7.
   */
  String describeEdge(Edge e, DataProvider w)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("(").append(e.source().index()).append(' ').append(e.target().index()).append(' ').append((int)w.getDouble(e)).append(")");
    return sb.toString();
  }

  /**
   * Precondition: labels[pred_] is already built; pred_ is the next node toward the target, or -1
   * at the target.
   */
  void updateLabel(int nidx, int pred_)
  {
    Label oldLabel = pred_ != -1 ? labels[pred_] : null;

    int count = 0;

    // min becomes the cheapest eligible out-edge and count counts the others, e.g. costs 5, 2, 7
    // give min 2 and count 2.
    Edge min = null, e = nodes[nidx].firstOutEdge();

    for (; e != null; e = e.nextOutEdge()) {
      boolean edgeOk = edgeFilter.getBool(e);

      if (edgeOk) {
        if (min == null) {
          min = e;
        } else {
          if (distances.getDouble(e) < distances.getDouble(min))
            min = e;
          count++;
        }
      }
    }

    // No eligible edge: the node reuses its parent's tree unchanged.
    if (min == null) {
      labels[nidx] = oldLabel;
      return;
    }

    labels[nidx] = new Label();
    labels[nidx].edge = min;

    labels[nidx].count = count;
    labels[nidx].node = nidx;

    if (count > 0) {
      Edge[] edges = new Edge[count];

      int l = 0;

      e = nodes[nidx].firstOutEdge();

      for (; e != null; e = e.nextOutEdge()) {
        if (edgeFilter.getBool(e) && e != min) {
          edges[l++] = e;
        }
      }

      Comparator comp = new Comparator() {
        public int compare(Object o1, Object o2)
        {
          return Comparators.compareDoubles(distances.getDouble(o1), distances
              .getDouble(o2));
        }
      };

      labels[nidx].heap = new MinHeap(edges, comp);
    } else {
      labels[nidx].heap = null;
    }

    // The parent's tree is left intact; the merged copy becomes this node's tree.
    labels[nidx] = mergeLabels(oldLabel, labels[nidx]);
  }

  /**
   * With pathCount 1 only the tree path is built.
   */
  public ChainList collectPaths(Graph graph, DataProvider weights,
      Node source, Node target, int pathCount)
  {
    ChainList result = new ChainList();

    ElementCursor pathIter = new PathIterator(graph, weights, source, target,
        pathCount, pathCount);

    result.addAll(pathIter);

    return result;
  }

  /**
   * 31 only enables alternatives and sizes the iterator's initial arrays; pathCount caps how many
   * paths are yielded.
   */
  public ElementCursor pathIterator(Graph graph, DataProvider weights,
      Node source, Node target, int pathCount)
  {
    return new PathIterator(graph, weights, source, target,
        31, pathCount);
  }

  class PathIterator implements ElementCursor
  {
    Graph graph;

    DataProvider costs;

    Node source;

    Node target;

    int maxPaths;

    /**
     * Total paths to yield, the tree path included; found counts those yielded so far.
     */
    int limit;

    int found = 0;

    /**
     * Template reused for every new state; each insert stores a clone, so later edits to tmp don't
     * reach queued states.
     */
    PathState tmp;

    /**
     * Per node, the edge one step toward the target; dist holds that node's distance to the
     * target.
     */
    NodeMap predecessors;

    NodeMap dist;

    MinHeap queue;

    /**
     * Every popped state, kept as parents of queued states.
     */
    PathState[] states;

    int stateCount;

    EdgeList current;

    PathIterator(Graph graph, DataProvider costs, Node source,
        Node target, int maxPaths, int limit)
    {
      this.graph = graph;
      this.costs = costs;
      this.source = source;
      this.target = target;
      this.maxPaths = maxPaths;
      this.limit = limit;

      initialize();
    }

    /**
     * current is null once paths run out or none exists.
     */
    public boolean ok()
    {
      return current != null;
    }

    public void next()
    {
      advance();
    }

    public Object current()
    {
      return current;
    }

    public void prev()
    {
      throw new UnsupportedOperationException("prev() not supported");
    }

    public void toFirst()
    {
      throw new UnsupportedOperationException("toFirst() not supported");
    }

    public void toLast()
    {
      throw new UnsupportedOperationException("toLast() not supported");
    }

    public int size()
    {
      throw new UnsupportedOperationException("size() not supported");
    }

    void initialize()
    {
      current = null;

      predecessors = GraphFactory.createMap(new Edge[graph
          .nodeCount()]);

      dist = GraphFactory.createMap(new double[graph
          .nodeCount()]);

      // edges are reversed temporarily so that distances are measured towards the target
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        graph.reverseEdge(ec.edge());
      ShortestPathSolver.singleSource(graph, target, true, costs, dist,
          predecessors);

      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        graph.reverseEdge(ec.edge());

      // A first path exists only when the source has a tree edge or is the target; the latter
      // gives an empty path.
      if (predecessors.get(source) != null
          || source == target) {
        EdgeList path = new EdgeList();

        collectEdges(source, target, predecessors, path);

        current = path;

        if (maxPaths > 1) {
          nodes = graph.getNodeArray();
          labels = new Label[graph.nodeCount()];
          distances = GraphFactory.createEdgeMap(new double[graph
              .edgeCount()]);
          edgeFilter = GraphFactory.createMap(new boolean[graph
              .edgeCount()]);

          for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();

            Edge pred = (Edge) predecessors.get(n);

            Edge e = n.firstOutEdge();

            for (; e != null; e = e.nextOutEdge()) {
              // The tree edge is skipped: its extra cost would be zero.
              if (e != pred
                  && dist.getDouble(e.target()) < Double.MAX_VALUE) {
                // extra cost of leaving the shortest path tree through this edge
                double w = costs.getDouble(e)
                    - (dist.getDouble(n) - dist.getDouble(e.target()));
                distances.setDouble(e, w);
                edgeFilter.setBool(e, true);
              }
            }
          }

          // Depth-first from the target along reversed tree edges, so each node is labelled after
          // its tree parent, as updateLabel requires.
          ArrayStack ndfs = new ArrayStack(graph.nodeCount());
          ndfs.push(target);

          while (!ndfs.isEmpty()) {
            Node n = (Node) ndfs.pop();
            Edge pred = (Edge) predecessors.get(n);

            updateLabel(n.index(), pred == null ? -1 : pred
                .target().index());

            Edge oe = n.firstInEdge();

            for (; oe != null; oe = oe.nextInEdge()) {
              Node sib = oe.source();

              if (predecessors.get(sib) == oe) {
                ndfs.push(sib);
              }
            }
          }

          // With no tree at the source no queue is made, so advance yields nothing more.
          if (labels[source.index()] != null) {
            Comparator comp = new Comparator() {
              public int compare(Object o1, Object o2)
              {
                return Comparators.compareDoubles(
                    ((PathState) o1).cost,
                    ((PathState) o2).cost);
              }
            };

            states = new PathState[maxPaths + 1];
            stateCount = 0;

            tmp = new PathState();

            // The root state costs the cheapest extra edge on the source's tree path.
            tmp.cost = distances.getDouble(labels[source
                .index()].edge);
            tmp.index = -1;
            tmp.label = labels[source.index()];
            tmp.parent = null;

            queue = new MinHeap(4 * (maxPaths + 1), comp);
            queue.insert(tmp.clone());
          }
        }
        // Counts the tree path.
        ++found;
      }
    }

    void advance()
    {
      current = null;

      // The top state is read before popping so its path is built first.
      if (queue != null && !queue.isEmpty()) {
        ++found;

        if (found <= limit) {
          PathState curState = (PathState) queue.get(0);
          EdgeList pathEdges = new EdgeList();

          Edge e;

          if (curState.index == -1) {
            e = curState.label.edge;
          } else {
            e = (Edge) curState.label.heap.get(curState.index);
          }

          pathEdges.addFirst(e);

          PathState curParent;

          // Walking up parents recovers extra edges back to front: a parent's edge is kept only
          // when the step to its child appended a new edge (the child is the index -1 root of a
          // head's tree), not when it swapped the last edge for a left/right label or heap entry.
          while (null != (curParent = curState.parent)) {
            if (curParent.index != -1
                || (curState.index != 0
                    && curState.label != curParent.label.left && curState.label != curParent.label.right)) {
              if (curParent.index < 0 || curState.index == -1) {
                if (curParent.index == -1) {
                  e = curParent.label.edge;
                } else {
                  e = (Edge) curParent.label.heap
                      .get(curParent.index);
                }

                pathEdges.addFirst(e);
              }
            }

            curState = curParent;
          }

          // Tree edges fill each gap: source to first extra edge, between extra edges, and last
          // one to target.
          EdgeList path = new EdgeList();

          Node node = source;

          for (EdgeCursor ec = pathEdges.edges(); ec.ok(); ec
              .next()) {
            Edge pe = ec.edge();
            collectEdges(node, pe.source(), predecessors,
                path);

            node = pe.target();
            path.add(pe);
          }

          collectEdges(node, target, predecessors, path);

          current = path;

          // Grows by min(length, 1024) slots, e.g. 32 to 64.
          if (states.length <= stateCount) {
            PathState[] grown = new PathState[states.length
                + Math.min(states.length, 1024)];

            System.arraycopy(states, 0, grown, 0,
                states.length);

            states = grown;
          }

          tmp.parent = (PathState) queue.pop();

          states[stateCount++] = tmp.parent;

          int idx = tmp.parent.index;

          Label l = tmp.parent.label;

          Edge eMin;

          double cost = tmp.parent.cost;

          // Children of a root state swap its edge for the roots of left and right or for heap
          // entry 0, costing the difference, e.g. cost 3, swapped edge 2 and new edge 5 give 6.
          if (idx == -1) {
            eMin = l.edge;

            tmp.index = -1;

            if (l.left != null) {
              tmp.label = l.left;
              tmp.cost = cost + distances.getDouble(tmp.label.edge)
                  - distances.getDouble(eMin);
              queue.insert(tmp.clone());
            }
            if (l.right != null) {
              tmp.label = l.right;

              tmp.cost = cost + distances.getDouble(tmp.label.edge)
                  - distances.getDouble(eMin);
              queue.insert(tmp.clone());
            }
            if (l.count > 0) {
              tmp.index = 0;
              tmp.label = l;
              tmp.cost = cost
                  + distances.getDouble(tmp.label.heap.get(0))
                  - distances.getDouble(eMin);
              queue.insert(tmp.clone());
            }

          } else {
            // Children of a heap state are slots 2*idx+1 and 2*idx+2, if below count.
            eMin = (Edge) l.heap.get(idx);
            tmp.label = l;
            int cidx = 2 * idx + 1;
            if (l.count > cidx) {
              tmp.index = cidx;
              tmp.cost = cost
                  + distances.getDouble(tmp.label.heap.get(cidx))
                  - distances.getDouble(eMin);
              queue.insert(tmp.clone());
              ++cidx;

              if (l.count > cidx) {
                tmp.index = cidx;
                tmp.cost = cost
                    + distances.getDouble(tmp.label.heap
                        .get(cidx))
                    - distances.getDouble(eMin);
                queue.insert(tmp.clone());
              }
            }
          }

          // Appends one more extra edge: the root of the tree at eMin's head adds its cost to the
          // current one.
          if (labels[eMin.target().index()] != null) {
            tmp.index = -1;
            tmp.label = labels[eMin.target().index()];
            tmp.cost = cost + distances.getDouble(tmp.label.edge);
            queue.insert(tmp.clone());
          }
        }
      }
    }
  }

  /**
   * Appends predecessor edges from n until target; n must reach target this way, and n equal to
   * target adds nothing.
   */
  void collectEdges(Node n, Node target, DataProvider predecessors,
      EdgeList result)
  {
    while (n != target) {
      Edge e = (Edge) predecessors.get(n);
      result.add(e);
      n = e.target();
    }
  }
}
