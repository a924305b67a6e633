/*
 * Scores the edges of a graph by writing one value per edge into a map supplied by the caller, in
 * one of four integer modes. Mode 3 only gives the edges inside the node subset a seeded random
 * value. The other modes first reset those edge values to zero. Then, from each start node, they
 * run a breadth-first pass that counts shortest paths, followed by a backward pass that pushes a
 * share of each node's accumulated flow onto the edges it was reached by. Mode 1 limits the start
 * nodes to a random sample, and mode 2 stops expanding nodes deeper than the maximum path length.
 * An optional node filter, set only for the duration of runWithEdgeFilter, excludes nodes from the
 * label passes.
 */
package app.graph;

import java.util.ArrayList;
import java.util.Random;

class AugmentingPathRouter {
   private static final long randomSeed = 1234L;
   private int maxPathLength;
   /**
    * Node filter read by acceptsEdge; null means every node is accepted.
    */
   private y.d.i edgeFilter;
   /**
    * Compared against 1, 2 and 3 elsewhere in this class; any other value takes the full
    * unsampled, unlimited label pass.
    */
   private int mode;
   private boolean useWeights;

   /**
    * Defaults are mode 0, a path length of 10 and unweighted shares; the path-length setter would
    * reject any value of 1 or less.
    */
   AugmentingPathRouter() {
      this.setMode(0);
      this.setMaxPathLength(10);
      this.setUseWeights(false);
   }

   // Gives every edge whose opposite end lies in the subset a random value.
   private void assignRandomPriorities(y.d.d g, y.d.x nodeSubset, y.d.j isSelected) {
      int count = Counter.count;
      // A fixed seed yields the same sequence of values for the same graph and node order on every
      // call.
      Random random = new Random(1234L);
      // Builds a membership map over a boolean array sized from the graph and sets it true for
      // each subset node, so the edge loop can test the far end of an edge directly.
      y.d.i nodeSubsetMap = y.a.ae.if_(new boolean[g.o()]);
      y.d.e nc = nodeSubset.f();

      while(true) {
         if(nc.do_()) {
            nodeSubsetMap.a(nc.c(), true);
            nc.if_();
            if(count != 0) {
               break;
            }

            if(count == 0) {
               continue;
            }
         }

         // The cursor is fetched again because the marking loop has run it to the end.
         nc = nodeSubset.f();
         break;
      }

      outer:
      while(true) {
         boolean proceed = nc.do_();

         nodes:
         while(proceed) {
            y.d.y_2 n = nc.c();
            y.d.h inEdge = n.d();

            // In-edges are read first through d() and f(), then out-edges through goto_() and i(),
            // so an edge with both ends in the subset gets a draw from each of its ends.
            while(true) {
               if(inEdge != null) {
                  proceed = nodeSubsetMap.if_(inEdge.j());
                  if(count != 0) {
                     break;
                  }

                  if(proceed) {
                     isSelected.a(inEdge, random.nextDouble());
                  }

                  inEdge = inEdge.f();
                  if(count == 0) {
                     continue;
                  }
               }

               for(y.d.h outEdge = n.goto_(); outEdge != null; outEdge = outEdge.i()) {
                  proceed = nodeSubsetMap.if_(outEdge.h());
                  if(count != 0) {
                     continue nodes;
                  }

                  if(proceed) {
                     isSelected.a(outEdge, random.nextDouble());
                  }

                  if(count != 0) {
                     break;
                  }
               }

               nc.if_();
               if(count != 0) {
                  return;
               }
               continue outer;
            }
         }

         return;
      }
   }

   // Breadth-first search from each start node, then walks the visited nodes
   // in reverse order and adds the accumulated values to the incoming edges.
   private void propagateLabels(y.d.d g, y.d.x nodeSubset, y.d.j costs) {
      int count = Counter.count;
      // One slot per graph node; slots of nodes outside the subset stay null, and the search skips
      // such nodes.
      NodeState[] nodeStates = new NodeState[g.o()];
      // Edge values between accepted nodes are zeroed once here, and each start node then adds to
      // them, so the final value sums over all sources.
      this.initializeValues(nodeSubset, costs, 0.0D);
      y.d.x sampledNodeSubset = this.sampleSubset(nodeSubset);
      y.d.e nc = sampledNodeSubset.f();

      while(true) {
         boolean check = nc.do_();

         sources:
         while(true) {
            if(check) {
               y.d.y_2 startNode = nc.c();
               perSource: {
                  // A start node rejected by the filter contributes nothing.
                  if(this.acceptsEdge(startNode)) {
                     y.d.x traversal = new y.d.x();
                     y.d.e edgeIt = nodeSubset.f();

                     // Fresh states are built for the whole subset per start node, because depth,
                     // amount, flow and incoming edges are all relative to that source.
                     while(edgeIt.do_()) {
                        y.d.y_2 queue = edgeIt.c();
                        nodeStates[queue.e()] = new NodeState(queue);
                        edgeIt.if_();
                        if(count != 0) {
                           break perSource;
                        }

                        if(count != 0) {
                           break;
                        }
                     }

                     y.d.x queue1 = new y.d.x();
                     queue1.add(startNode);
                     NodeState startNodeState = nodeStates[startNode.e()];
                     // The start node counts as one path of length zero.
                     startNodeState.amount = 1.0D;
                     startNodeState.depth = 0;

                     bfs:
                     while(true) {
                        check = queue1.isEmpty();
                        int phase;

                        forward:
                        while(true) {
                           if(check) {
                              phase = 0;
                              break;
                           }

                           y.d.y_2 traversal1 = queue1.g();
                           traversal.do_(traversal1);
                           NodeState edge = nodeStates[traversal1.e()];
                           y.d.z edgeCursor = traversal1.char_();

                           do {
                              if(!edgeCursor.do_()) {
                                 continue bfs;
                              }

                              y.d.h edgeIterator1 = edgeCursor.f();
                              y.d.y_2 successorState = edgeIterator1.for_(traversal1);
                              check = this.acceptsEdge(successorState);
                              if(count != 0) {
                                 continue forward;
                              }

                              if(count != 0) {
                                 phase = 1;
                                 break forward;
                              }

                              // A depth below zero means unvisited, since states start at
                              // Integer.MIN_VALUE.
                              if(check && nodeStates[successorState.e()] != null) {
                                 NodeState y1 = nodeStates[successorState.e()];
                                 if(y1.depth < 0) {
                                    y1.depth = edge.depth + 1;
                                    // In mode 2 a node deeper than the limit still gets its depth,
                                    // path count and incoming edge, but it is not queued, so it is
                                    // never expanded or recorded in the traversal, and its
                                    // incoming edges receive nothing in the backward pass.
                                    if(this.getMode() != 2 || y1.depth <= this.getMaxPathLength()) {
                                       queue1.add(y1.getNode());
                                    }
                                 }

                                 // Only edges from the previous level lie on shortest paths, and
                                 // each adds its parent's path count; a node reached from two
                                 // level-1 nodes with one path each ends with amount 2.
                                 if(y1.depth == edge.depth + 1) {
                                    y1.amount += edge.amount;
                                    y1.incoming.add(edgeIterator1);
                                 }
                              }

                              edgeCursor.if_();
                           } while(count == 0);

                           phase = 0;
                           break;
                        }

                        backward:
                        while(true) {
                           // The backward pass runs until the traversal list is empty; a node's
                           // flow is read only after all deeper nodes have added to it, because
                           // those come out first.
                           if(phase != 0) {
                              if(!check) {
                                 y.d.y_2 traversal2 = traversal.g();
                                 NodeState state = nodeStates[traversal2.e()];
                                 y.d.z incomingCursor = state.incoming.c();

                                 do {
                                    if(!incomingCursor.do_()) {
                                       phase = 0;
                                       continue backward;
                                    }

                                    y.d.h incomingEdge = incomingCursor.f();
                                    y.d.y_2 source = incomingEdge.for_(traversal2);
                                    NodeState sourceState = nodeStates[source.e()];
                                    check = this.isUseWeights();
                                    if(count != 0) {
                                       phase = 1;
                                       continue backward;
                                    }

                                    if(count != 0) {
                                       continue sources;
                                    }

                                    if(check) {
                                       // Weighted shares give the edge (flow + 1) times the
                                       // source's path count; for example, flow 0.5 and source
                                       // amount 2 add 3.0 to the edge and 1.5 to the source's
                                       // flow.
                                       double increment = state.flow + 1.0D;
                                       sourceState.flow += increment;
                                       costs.a(incomingEdge, costs.do_(incomingEdge) + increment * sourceState.amount);
                                       if(count != 0) {
                                          double totalWeight = state.amount > 0.0D?(state.flow + 1.0D) * sourceState.amount / state.amount:0.0D;
                                          sourceState.flow += totalWeight;
                                          costs.a(incomingEdge, costs.do_(incomingEdge) + totalWeight);
                                       }
                                    } else {
                                       // Unweighted shares split the node's flow plus one over its
                                       // shortest paths; a node with amount 2, flow 0 and two
                                       // parents of amount 1 gives each parent and edge 0.5, and
                                       // an amount of zero adds 0.
                                       double share = state.amount > 0.0D?(state.flow + 1.0D) * sourceState.amount / state.amount:0.0D;
                                       sourceState.flow += share;
                                       costs.a(incomingEdge, costs.do_(incomingEdge) + share);
                                    }

                                    incomingCursor.if_();
                                 } while(count == 0);
                              }

                              break;
                           }

                           check = traversal.isEmpty();
                           phase = 1;
                        }

                        break;
                     }
                  }

                  nc.if_();
               }

               if(count == 0) {
                  break;
               }
            }

            return;
         }
      }
   }

   /**
    * Tests a node: it is accepted when no filter is set or when the filter's value for it is
    * positive.
    */
   protected boolean acceptsEdge(y.d.y_2 v) {
      return this.edgeFilter == null || this.edgeFilter.a(v) > 0;
   }

   // In mode 1 about 10 * log2(n) of the given nodes are picked at random.
   protected y.d.x sampleSubset(y.d.x proposedSubset) {
      int count = Counter.count;
      // All other modes use the given subset unchanged.
      if(this.getMode() == 1) {
         Random random = new Random(1234L);
         y.d.x sampledSubset = new y.d.x();
         ArrayList availableNodes = new ArrayList(proposedSubset);
         // For example, 64 nodes give log2 64 = 6, times 10 = 60 samples; 8 nodes give 30, capped
         // at 8; a single node gives 0, so no start node runs.
         int sampledSize = Math.min(proposedSubset.size(), (int)Math.round(Math.log((double)proposedSubset.size()) / Math.log(2.0D) * 10.0D));
         int i = 0;

         y.d.x result;
         while(i < sampledSize) {
            int randomIndex = random.nextInt(availableNodes.size());
            result = sampledSubset;
            if(count != 0) {
               return result;
            }

            sampledSubset.add(availableNodes.get(randomIndex));
            // Picks without repeats: the chosen slot is filled with the last element and the list
            // shrinks by one, and when the last slot itself is chosen it is simply removed.
            if(randomIndex == availableNodes.size() - 1) {
               availableNodes.remove(availableNodes.size() - 1);
               if(count != 0) {
                  availableNodes.set(randomIndex, availableNodes.remove(availableNodes.size() - 1));
               }
            } else {
               availableNodes.set(randomIndex, availableNodes.remove(availableNodes.size() - 1));
            }

            ++i;
            if(count != 0) {
               break;
            }
         }

         result = sampledSubset;
         return result;
      } else {
         return proposedSubset;
      }
   }

   void run(y.d.d g, y.d.j costs) {
      this.runOnSubset(g, new y.d.x(g.b()), costs);
   }

   void runOnSubset(y.d.d g, y.d.x nodeSubset, y.d.j costs) {
      // Does nothing when g.case__3() is zero or the subset is empty; mode 3 writes only random
      // values and returns before the label pass.
      if(g.case__3() != 0 && !nodeSubset.isEmpty()) {
         if(this.getMode() == 3) {
            this.assignRandomPriorities(g, nodeSubset, costs);
            if(Counter.count == 0) {
               return;
            }
         }

         this.propagateLabels(g, nodeSubset, costs);
      }
   }

   void runWithEdgeFilter(y.d.d g, y.d.x nodeSubset, y.d.i edgeFilter, y.d.j costs) {
      if(g.j() != 0 && !nodeSubset.isEmpty()) {
         // The filter is kept only for this run and cleared afterwards, so later calls through run
         // or runOnSubset see no filter.
         this.edgeFilter = edgeFilter;
         this.runOnSubset(g, nodeSubset, costs);
         this.edgeFilter = null;
      }
   }

   void setMode(int mode) {
      int count = Counter.count;
      this.mode = mode;
      switch(mode) {
      default:
      }
   }

   int getMode() {
      return this.mode;
   }

   int getMaxPathLength() {
      return this.maxPathLength;
   }

   void setMaxPathLength(int maxPathLength) {
      // Only values above 1 are stored; 1, 0 or a negative value raises IllegalArgumentException.
      if(maxPathLength > 1) {
         this.maxPathLength = maxPathLength;
         if(Counter.count == 0) {
            return;
         }
      }

      throw new IllegalArgumentException("Maximum path length must be greater than 1.");
   }

   boolean isUseWeights() {
      return this.useWeights;
   }

   void setUseWeights(boolean useWeights) {
      this.useWeights = useWeights;
   }

   /**
    * Writes val onto every out- and in-edge of an accepted node whose other end is also accepted
    * by the filter, whether or not that end is in the subset; an edge between two accepted subset
    * nodes is written once from each end.
    */
   protected void initializeValues(y.d.x nodeSubset, y.d.j flows, double val) {
      int count = Counter.count;
      y.d.e nc = nodeSubset.f();

      while(true) {
         boolean accepted = nc.do_();

         nodes:
         while(true) {
            if(accepted) {
               y.d.y_2 n = nc.c();
               if(this.acceptsEdge(n)) {
                  for(y.d.h edgeIterator = n.goto_(); edgeIterator != null; edgeIterator = edgeIterator.i()) {
                     accepted = this.acceptsEdge(edgeIterator.for_(n));
                     if(count != 0) {
                        continue nodes;
                     }

                     if(accepted) {
                        flows.a(edgeIterator, val);
                     }

                     if(count != 0) {
                        break;
                     }
                  }

                  for(y.d.h inEdgeIt = n.d(); inEdgeIt != null; inEdgeIt = inEdgeIt.f()) {
                     accepted = this.acceptsEdge(inEdgeIt.for_(n));
                     if(count != 0) {
                        continue nodes;
                     }

                     if(accepted) {
                        flows.a(inEdgeIt, val);
                     }

                     if(count != 0) {
                        break;
                     }
                  }
               }

               nc.if_();
               if(count == 0) {
                  break;
               }
            }

            return;
         }
      }
   }

   /**
    * Per-source search record: shortest-path count (amount), level (depth), accumulated backward
    * flow, and the edges by which the node was reached from the level above.
    */
   private static class NodeState {
      private final y.d.y_2 node;
      private double flow;
      private double amount;
      private int depth;
      private final y.d.a incoming;

      NodeState(y.d.y_2 n) {
         this.node = n;
         this.flow = 0.0D;
         this.amount = 0.0D;
         // MIN_VALUE marks a node as unvisited; any real depth is zero or more.
         this.depth = Integer.MIN_VALUE;
         this.incoming = new y.d.a();
      }

      y.d.y_2 getNode() {
         return this.node;
      }
   }
}
