/*
 * Computes a shortest path between two nodes from per-node distance values and predecessor edges.
 * initialize sets up the queue and maps, findPath may then run any number of times, and dispose
 * releases them; calling these out of that order throws a RuntimeException.
 */
package app.layout.routing;

import y.a.a.g;
import y.a.a.n;
import y.d.a;
import y.d.d;
import y.d.e;
import y.d.h;
import y.d.i;
import y.d.j;
import y.d.k;
import y.d.y_2;

/**
 * Utility class to determine shortest paths between 2 nodes
 */
public class ShortestPathFinder {
    private i distanceMap;
    private g queue;
    private d graph;
    /**
     * Guards the initialize, findPath, dispose order; dispose clears it so initialize can run
     * again.
     */
    private boolean initialized = false;
    private j predecessorMap;
    private i seenMap;

    public void initialize(d g) {
        if(initialized) {
            throw new RuntimeException("IntDSP.init(): already initialized !");
        }
        graph = g;
        seenMap = graph.f();
        queue = new n(graph, seenMap);
        distanceMap = graph.f();
        predecessorMap = graph.t();
        initialized = true;
    }

    /**
     * Releases the queue and the maps created by initialize
     */
    public void dispose() {
        if(!initialized) {
            throw new RuntimeException("IntDSP.dispose(): not initialized !");
        }
        queue.int_();
        graph.a(seenMap);
        graph.a(distanceMap);
        graph.a(predecessorMap);
        initialized = false;
    }

    /**
     * Determines a shortest path from a source node to a target node and returns its edges,
     * or null if the target cannot be reached
     */
    public a findPath(y_2 source, y_2 target, k weightData) {
        if(!initialized) {
            throw new RuntimeException("IntDSP.start(): not initialized !");
        }

        graph.new__3();
        e nc = graph.b();

        while(nc.do_()) {
            y_2 v = nc.c();
            // Integer.MAX_VALUE marks a node as not yet reached.
            distanceMap.a(v, Integer.MAX_VALUE);
            nc.if_();
        }

        distanceMap.a(source, 0);
        queue.a();
        queue.a(source, 0);

        while(!queue.for_()) {
            y_2 v_min = queue.do_();
            int distance = distanceMap.a(v_min);
            // The node just taken is still unreached, so no remaining node can lead to the target
            // and null is returned.
            if(distance == Integer.MAX_VALUE) {
                return null;
            }
            if(v_min == target) {
                break;
            }

            h succs = v_min.goto_();

            for(; succs != null; succs = succs.i()) {
                y_2 neighbor = succs.for_(v_min);
                // For example, a node at distance 3 and an edge of weight 2 give 5, which replaces
                // a stored 7 but not a stored 4.
                int new_distance = distance + weightData.a(succs);
                int old_distance = distanceMap.a(neighbor);

                if(new_distance < old_distance) {
                    // A neighbour already queued gets its value lowered; otherwise it is added
                    // with the new distance.
                    if(queue.a(neighbor)) {
                        queue.if__3(neighbor, new_distance);
                    } else {
                        queue.a(neighbor, new_distance);
                    }

                    distanceMap.a(neighbor, new_distance);
                    // Keeps the edge that gave the best distance so the path can be traced back
                    // afterwards.
                    predecessorMap.a(neighbor, succs);
                }
            }
        }

        if(distanceMap.a(target) == Integer.MAX_VALUE) {
            return null;
        }

        h e;
        a path = new a();
        // Equal source and target give an empty edge list, not null.
        if(source == target) {
            return path;
        }
        y_2 v = target;
        e = (h) predecessorMap.for_(v);
        path.add(e);
        // Walks back from the target across predecessor edges until the edge whose other end is
        // the source.
        while(e.for_(v) != source) {
            v = e.for_(v);
            e = (h) predecessorMap.for_(v);
            path.do_(e);
        }
        return path;
    }
}
