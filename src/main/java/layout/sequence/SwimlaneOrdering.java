package layout.sequence;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import y.base.BooleanMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList2;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import layout.grouping.ReachabilityChecker;
import y.util.Comparators;
import y.util.GraphFactory;
import y.util.RandomSource;

/**
 * Calculates an ordering of swimlanes.
 * Every lane becomes a node of a helper graph whose weighted edges tell how strongly two lanes are related.
 * The lanes are then ordered so that the weighted squared distances between related lanes become small.
 */
public class SwimlaneOrdering {
  /**
   * Selects which weights buildNodeMapping adds. MODE_REVERSED adds only the per-edge weights of
   * accumulateEdgeCosts, MODE_PRIMARY only the shared-group weights of addIntraLaneCosts, and
   * MODE_ALL both. Any other value adds no weights, so every ordering costs zero.
   */
  public static final byte MODE_REVERSED = 0;
  public static final byte MODE_PRIMARY = 1;
  public static final byte MODE_ALL = 2;

  /**
   * Weight added for each group that two lanes share. With DEFAULT_STEP at 1, one shared group
   * counts as much as ten edges between the two lanes.
   */
  private static final int CROSSING_PENALTY = 10;
  private static final int DEFAULT_STEP = 1;

  /**
   * Arranges the swimlanes of a graph into an optimized ordering.
   * @param graph          The graph whose lanes are to be ordered.
   * @param swimLaneMapper A function that maps each node of the graph to its lane object.
   */
  public static void arrange(Graph graph, DataProvider swimLaneMapper) {
    // Five restarts of the local search, taking both kinds of lane relations into account.
    arrangeWithPasses(graph, swimLaneMapper, 5, MODE_ALL);
  }

  /**
   * Arranges the swimlanes of a graph
   *
   * @param graph              the graph whose lanes are to be ordered
   * @param swimLaneMapper     DataProvider that maps nodes to {@link NodeState} lane objects
   * @param passes             the number of passes, i.e., iterations of sampling the
   *                           solution space
   * @param includeIntraCrossingsType the mode that selects which relations between lanes
   *                           are taken into account.
   */
  public static void arrangeWithPasses(Graph graph, DataProvider swimLaneMapper, int passes,
      int includeIntraCrossingsType) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    if (graph != null && swimLaneMapper != null) {
      Graph nodeGraph = new Graph();
      BooleanMap cost = nodeGraph.createEdgeMap();
      // Maps each helper node to its lane key. The keys are cast to NodeState, so the mapper must
      // return NodeState objects, or null for nodes without a lane.
      NodeMap pinnings = nodeGraph.createNodeMap();

      buildNodeMapping(nodeGraph, cost, graph, swimLaneMapper, pinnings, includeIntraCrossingsType);

      // Both arrays are indexed by helper node index and hold positions 0..n-1.
      int[] order = new int[nodeGraph.nodeCount()];
      int[] best = new int[nodeGraph.nodeCount()];

      // Starts at the maximum so the first pass that reaches a local optimum is always stored.
      // With passes of zero or less, best stays all zeros and every lane gets position 0.
      double bestOcc = Double.MAX_VALUE;

      // The fixed seed makes the same graph and lane objects always yield the same ordering.
      RandomSource random = new RandomSource(7L);

      // True for lanes whose isFixed() is false. The sweep never swaps two such neighbours, so
      // they keep the relative order of their current positions, while lanes with isFixed() true
      // are shuffled and moved freely.
      NodeMap pinned = GraphFactory.createNodeMap(new boolean[nodeGraph.nodeCount()]);
      EdgeList2 fixedList = new EdgeList2();
      EdgeList2 freeList = new EdgeList2();
      NodeCursor nc = nodeGraph.nodes();

      while (nc.ok()) {
        Node n = nc.node();
        NodeState state = (NodeState) pinnings.get(n);
        if (state.isFixed()) {
          fixedList.add(n);
          pinned.setBool(n, false);
          if (stoppedSoon) {
            freeList.add(n);
            pinned.setBool(n, true);
          }
        } else {
          freeList.add(n);
          pinned.setBool(n, true);
        }
        nc.next();
        if (stoppedSoon) {
          break;
        }
      }

      Node[] fixedArray = fixedList.toNodeArray();
      Node[] freeArray = freeList.toNodeArray();
      // Sorts the lanes that are not fixed by current position, ascending; shuffleMerge keeps this
      // relative order.
      Comparators.sortArray(freeArray, new Comparator() {
        public int compare(Object left, Object right) {
          NodeState leftState = (NodeState) pinnings.get(left);
          NodeState rightState = (NodeState) pinnings.get(right);
          if (leftState.getPosition() > rightState.getPosition()) {
            return 1;
          } else if (leftState.getPosition() < rightState.getPosition()) {
            return -1;
          }
          else {
            return 0;
          }
        }
      });


      Node[] nodes = shuffleMerge(fixedArray, freeArray, random);

      int passIndex = 0;
      while (passIndex < passes) {
        int insertIdx = 0;
        // Positions are the array indices, so order matches nodes and stays dense.
        while (insertIdx < nodes.length) {
          Node node = nodes[insertIdx];
          order[node.index()] = insertIdx++;
          if (stoppedSoon) {
            break;
          }
        }

        // Computed once per pass; each later swap updates it by its delta instead of recomputing.
        double cost1 = computeTotalCost(nodeGraph, cost, order);

        // repeats sweeps of neighbor swaps until a sweep changes nothing
        sweep:
        while (true) {
          boolean changed = false;

          for (int p = 1; p < nodes.length; ++p) {
            boolean fixedAt0 = pinned.getBool(nodes[p - 1]);
            if (stoppedSoon) {
              break;
            }

            if (!fixedAt0 || !pinned.getBool(nodes[p])) {
              double delta = computeSwapDelta(nodes[p - 1], nodes[p], order, cost);
              // Only strict improvements are taken. Weights are integers, so each swap lowers the
              // cost by at least one and the sweeps must end.
              if (delta < 0.0D) {
                // Keeps order consistent with the two swapped entries of nodes.
                order[nodes[p - 1].index()]++;
                order[nodes[p].index()]--;
                Node tmp = nodes[p - 1];
                nodes[p - 1] = nodes[p];
                nodes[p] = tmp;
                cost1 += delta;
                changed = true;
              }
            }

            if (stoppedSoon) {
              break sweep;
            }
          }

          if (!changed) {
            // Positive only for a strictly lower cost; an equal cost keeps the earlier best.
            int result = bestOcc > cost1 ? 1 : (bestOcc == cost1 ? 0 : -1);
            if (stoppedSoon) {
              break;
            }

            if (result > 0) {
              // A copy is needed because order is overwritten at the start of the next pass.
              for (int i = 0; i < order.length; ++i) {
                best[i] = order[i];
                if (stoppedSoon) {
                  break;
                }

                if (stoppedSoon) {
                  break sweep;
                }
              }

              bestOcc = cost1;
            }

            // Each pass restarts from a new random merge; passIndex counts only passes that
            // reached a local optimum.
            nodes = shuffleMerge(fixedArray, freeArray, random);
            ++passIndex;
            break;
          }
        }
      }

      NodeCursor positionCursor = nodeGraph.nodes();
      while (positionCursor.ok()) {
        Node node = positionCursor.node();
        NodeState state = (NodeState) pinnings.get(node);
        // Writes the result back into the lane objects, as positions 0..n-1 over the lanes that
        // occur in the graph.
        state.setPosition(best[node.index()]);
        positionCursor.next();
        if (stoppedSoon) {
          break;
        }
      }

      nodeGraph.disposeNodeMap(pinnings);
      nodeGraph.disposeEdgeMap(cost);
      nodeGraph.clear();
    }
  }

  /**
   * Shuffles the first array and merges both arrays at random,
   * keeping the relative order of the elements of each array.
   */
  private static Node[] shuffleMerge(Node[] array1, Node[] array2, RandomSource random) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    random.shuffle(array1);
    Node[] mergedArray = new Node[array1.length + array2.length];
    int index1 = 0;
    int index2 = 0;

    int index = 0;
    while (index < mergedArray.length) {
      if (stoppedSoon) {
        return array1;
      }

      int remaining1 = array1.length - index1;
      int remaining2 = array2.length - index2;
      // Picks from array1 with probability remaining1/(remaining1+remaining2), e.g. 2 of 5 when
      // two and three elements remain, which makes every interleaving equally likely. nextInt
      // never receives zero, because the loop ends once both arrays are used up.
      int randIndex = random.nextInt(remaining1 + remaining2);
      if (randIndex < remaining1) {
        mergedArray[index] = array1[index1++];
        if (stoppedSoon) {
          mergedArray[index] = array2[index2++];
        }
      } else {
        mergedArray[index] = array2[index2++];
      }

      index++;
      if (stoppedSoon) {
        break;
      }
    }

    return mergedArray;
  }

  /**
   * Constructs the nodes and edges of a helper graph.
   * Every lane object gets one helper node.
   * The weights of the edges between helper nodes describe how strongly two lanes are related.
   *
   * @param nodeGraph       the helper graph to construct
   * @param cost            the weights of the edges between lanes
   * @param graph           the graph containing actual nodes
   * @param swimLaneMapper  the dataprovider mapping nodes to lane objects
   * @param nodeState       NodeMap mapping helper nodes to their lane objects
   * @param includeIntra    the mode that selects which relations between lanes are added
   */
  private static void buildNodeMapping(Graph nodeGraph, BooleanMap cost, Graph graph, DataProvider swimLaneMapper,
      NodeMap nodeState, int includeIntra) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    Map swimlaneMapping = new HashMap();

    Node groupNode;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Object key = swimLaneMapper.get(nc.node());
      // Nodes without a lane are ignored; each distinct key, compared by equals, gets exactly one
      // helper node.
      if (key != null && !swimlaneMapping.containsKey(key)) {
        groupNode = nodeGraph.createNode();
        swimlaneMapping.put(key, groupNode);
        nodeState.set(groupNode, key);
      }

      if (stoppedSoon) {
        break;
      }
    }

    // Shared by both weight passes so each lane pair has at most one helper edge, stored at [lower
    // index][higher index]. Memory grows with the square of the lane count.
    Edge[][] crossings = new Edge[nodeGraph.nodeCount()][nodeGraph.nodeCount()];

    // Both passes add to the same helper edges: in MODE_ALL, two lanes that share one group and
    // are joined by three edges end up with weight 13.
    if (includeIntra == MODE_PRIMARY || includeIntra == MODE_ALL) {
      addIntraLaneCosts(graph, nodeGraph, swimLaneMapper, swimlaneMapping, cost, crossings);
    }

    if (includeIntra == MODE_REVERSED || includeIntra == MODE_ALL) {
      accumulateEdgeCosts(graph, nodeGraph, swimLaneMapper, swimlaneMapping, cost, crossings);
    }

  }

  /**
   * Adds a weight of one between two lanes for every edge of the graph that connects nodes of these
   * two different lanes.
   *
   * @param graph            the graph containing actual nodes
   * @param nodeGraph        the helper graph to construct
   * @param swimLaneMapper   the dataprovider mapping nodes to lane objects
   * @param swimlaneMapping  Map from lane objects to helper nodes
   * @param cost             the weights of the edges between lanes
   * @param crossings        the helper edges created so far, indexed by the indices of their
   *                         helper nodes
   */
  private static void accumulateEdgeCosts(Graph graph, Graph nodeGraph, DataProvider swimLaneMapper, Map swimlaneMapping, BooleanMap cost, Edge[][] crossings) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    // Indexed by helper node index, matching crossings.
    Node[] groupNodes = nodeGraph.getNodeArray();

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Object key1 = swimLaneMapper.get(e.source());
      Object key2 = swimLaneMapper.get(e.target());
      if (key1 != null && key2 != null) {
        Node source = (Node) swimlaneMapping.get(key1);
        Node target = (Node) swimlaneMapping.get(key2);
        // Edges within one lane add no weight.
        if (source != target) {
          // Ordering the indices makes edges in either direction between two lanes add to the same
          // helper edge.
          int s = Math.min(source.index(), target.index());
          int t = Math.max(source.index(), target.index());
          Edge newEdge;
          if (crossings[s][t] == null) {
            newEdge = nodeGraph.createEdge(groupNodes[s], groupNodes[t]);
            crossings[s][t] = newEdge;
            cost.setInt(newEdge, DEFAULT_STEP);
            if (stoppedSoon) {
              newEdge = crossings[s][t];
              cost.setInt(newEdge, cost.getInt(newEdge) + DEFAULT_STEP);
            }
          } else {
            newEdge = crossings[s][t];
            cost.setInt(newEdge, cost.getInt(newEdge) + DEFAULT_STEP);
          }
        }
      }

      if (stoppedSoon) {
        break;
      }
    }

  }

  /**
   * Adds a weight of ten between every two lanes that contain children of the same group node.
   *
   * @param graph            the graph containing actual nodes
   * @param nodeGraph        the helper graph to construct
   * @param swimLaneMapper   the dataprovider mapping nodes to lane objects
   * @param swimlaneMapping  Map from lane objects to helper nodes
   * @param cost             the weights of the edges between lanes
   * @param crossings        the helper edges created so far, indexed by the indices of their
   *                         helper nodes
   */
  private static void addIntraLaneCosts(Graph graph, Graph nodeGraph, DataProvider swimLaneMapper, Map swimlaneMapping, BooleanMap cost, Edge[][] crossings) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    if (ReachabilityChecker.hasGroups(graph)) {
      ReachabilityChecker reachChecker = new ReachabilityChecker(graph);
      // Marks lanes already listed for the current group so each lane enters coveredLaneNodes
      // once; the marks are cleared after each group.
      NodeMap addedGroup = nodeGraph.createNodeMap();
      NodeCursor nc = graph.nodes();

      while (nc.ok()) {
        Node n = nc.node();
        if (stoppedSoon) {
          break;
        }

        // Only children that are not group nodes and that have a lane are counted.
        if (reachChecker.isGroupNode(n)) {
          EdgeList2 coveredLaneNodes = new EdgeList2();
          NodeCursor reachEdges = reachChecker.getChildren(n).nodes();

          while (reachEdges.ok()) {
            Node laneNode = reachEdges.node();
            if (!reachChecker.isGroupNode(laneNode) && !stoppedSoon) {
              Object key = swimLaneMapper.get(laneNode);
              if (key != null) {
                Node groupNode = (Node) swimlaneMapping.get(key);
                if (!addedGroup.getBool(groupNode)) {
                  coveredLaneNodes.add(groupNode);
                  addedGroup.setBool(groupNode, true);
                }
              }
            }

            reachEdges.next();
            if (stoppedSoon) {
              break;
            }
          }

          Node[] reachable = coveredLaneNodes.toNodeArray();

          int i = 0;

          // Adds CROSSING_PENALTY for every pair of distinct lanes in the group: children in lanes
          // A, B and C add 10 each to AB, AC and BC. A group covering fewer than two lanes adds
          // nothing.
          do {
            if (i >= reachable.length - 1) {
              NodeCursor resetCursor = coveredLaneNodes.nodes();

              do {
                if (!resetCursor.ok()) {
                  break;
                }

                Node resetNode = resetCursor.node();
                addedGroup.setBool(resetNode, false);
                resetCursor.next();
                if (stoppedSoon) {
                  break;
                }
              } while (!stoppedSoon);

              break;
            }

            Node r1 = reachable[i];
            int j = i + 1;

            do {
              if (j >= reachable.length) {
                ++i;
                break;
              }

              Node r2 = reachable[j];
              int s = r1.index();
              int t = r2.index();
              if (stoppedSoon) {
                break;
              }

              // The lower index becomes the source, matching the [lower][higher] layout of
              // crossings.
              Node sourceGroup = s < t ? r1 : r2;
              Node targetGroup = r1.index() < r2.index() ? r2 : r1;
              if (crossings[sourceGroup.index()][targetGroup.index()] == null) {
                Edge newEdge = nodeGraph.createEdge(sourceGroup, targetGroup);
                crossings[sourceGroup.index()][targetGroup.index()] = newEdge;
                cost.setInt(newEdge, CROSSING_PENALTY);
                if (stoppedSoon) {
                  newEdge = crossings[sourceGroup.index()][targetGroup.index()];
                  cost.setInt(newEdge, cost.getInt(newEdge) + CROSSING_PENALTY);
                }
              } else {
                Edge existingEdge = crossings[sourceGroup.index()][targetGroup.index()];
                cost.setInt(existingEdge, cost.getInt(existingEdge) + CROSSING_PENALTY);
              }

              ++j;
            } while (!stoppedSoon);

            if (stoppedSoon) {
              break;
            }
          } while (true);
        }

        nc.next();
        if (stoppedSoon) {
          break;
        }
      }

      nodeGraph.disposeNodeMap(addedGroup);
    }
  }

  /**
   * Computes the change of the total cost if two neighboring nodes swap their positions
   */
  private static double computeSwapDelta(Node left, Node right, int[] order, DataProvider graphEdges) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    // Assumes right sits directly after left. Left moves to lp + 1 and right to rp - 1; the edge
    // between them keeps distance 1 and is skipped. Example: weight 2, left at 3, other end at 5
    // gives 2 * ((4-5)^2 - (3-5)^2) = -6.
    int oldCost = 0;
    int lp = order[left.index()];
    int rp = order[right.index()];
    EdgeCursor ec = left.edges();

    while (ec.ok()) {
      Edge e = ec.edge();
      int other = order[e.opposite(left).index()];
      if (stoppedSoon) {
        break;
      }

      if (other != rp) {
        oldCost = (int) ((double) oldCost + graphEdges.getInt(e) * (squaredDistance(lp + 1, other) - squaredDistance(lp, other)));
      }

      ec.next();
    }

    for (ec = right.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int other = order[e.opposite(right).index()];
      if (other != lp) {
        oldCost = (int) ((double) oldCost + graphEdges.getInt(e) * (squaredDistance(rp - 1, other) - squaredDistance(rp, other)));
      }

      if (stoppedSoon) {
        break;
      }
    }

    return oldCost;
  }

  /**
   * Computes the total cost of an ordering: the sum of the edge weights times the squared
   * distances of the positions of their end nodes.
   */
  private static double computeTotalCost(Graph nodeGraph, DataProvider graphEdges, int[] order) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    double result = 0.0D;

    NodeCursor nc = nodeGraph.nodes();
    while (nc.ok()) {
      Node n = nc.node();
      int pos = order[n.index()];
      // Only out-edges are visited, so each helper edge is counted once.
      EdgeCursor ec = n.outEdges();

      while (ec.ok()) {
        Edge e = ec.edge();
        int otherPos = order[e.target().index()];
        result += graphEdges.getInt(e) * squaredDistance(pos, otherPos);
        ec.next();
        if (stoppedSoon) {
          break;
        }
      }

      nc.next();
      if (stoppedSoon) {
        return result;
      }
    }

    return result;
  }

  /**
   * Computes the squared distance of two values
   */
  private static double squaredDistance(int a, int b) {
    return Math.pow(Math.abs(a - b), 2.0D);
  }

  /**
   * Lane object recording the position of a lane in the ordering
   * and whether the lane is fixed.
   */
  public static class NodeState {
    private int position;
    private boolean fixed;

    /**
     * The position serves as the input order for lanes that are not fixed and is overwritten with
     * the final position.
     */
    public NodeState(int position, boolean fixed) {
      this.position = position;
      this.fixed = fixed;
    }

    public int getPosition() {
      return this.position;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    public boolean isFixed() {
      return this.fixed;
    }

    public void setFixed(boolean fixed) {
      this.fixed = fixed;
    }
  }

}
