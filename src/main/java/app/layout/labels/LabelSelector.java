package app.layout.labels;

import java.util.Comparator;

import y.layout.AbstractNodePlacer;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList2;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.queue.PriorityQueue;

/**
 * Candidates are graph nodes, nodeIndex maps each to its item, and adjacent nodes compete. Each
 * item gets at most one chosen candidate.
 */
public class LabelSelector extends AbstractLabelPlacer {
    // scores below this value drop a node from the queue
    private static final double PRIORITY_FLOOR = -100.0d;

    private NodeMap scores;

    /**
     * Repeatedly takes the highest score, then lowers the scores of its unchosen neighbours by
     * their edge length.
     */
    private EdgeList2 selectGreedy(final PlacementItem[] items) {
        // pick the best labels for each node according to scores
        this.scores = graph.createNodeMap();
        for (final NodeCursor cursor = graph.nodes(); cursor
                .ok(); cursor.next()) {
            final AbstractNodePlacer p = (AbstractNodePlacer) nodeData
                    .get(cursor.node());
            scores.set(cursor.node(), score(p));
        }

        // select best scoring element
        // repeat until the queue is empty
        final EdgeList2 selection = new EdgeList2();
        final boolean[] used = new boolean[items.length];
        final Counter pqueue = new ScoreQueue();
        pqueue.enqueueAll(new EdgeList2(graph.nodes()));

        // Marks nodes that have left the queue, whether polled or removed, so they are never
        // removed or updated again.
        final boolean blocked[] = new boolean[graph.nodeCount()];

        // now run the placement algorithm
        while (!pqueue.isEmpty()) {
            final Node node = pqueue.poll();
            // The item already has a chosen candidate, so this node is dropped.
            if (used[nodeIndex.indexOf(node)]) {
                // another candidate of the same item was already selected
                blocked[node.index()] = true;
                continue;
            }

            // place the item's selected label
            selection.add(node);
            used[nodeIndex.indexOf(node)] = true;

            // lower the scores of all nodes adjacent to the selected node
            for (final EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
                final Edge rel = ec.edge();
                final Node source = rel.opposite(node);
                if (blocked[source.index()]) {
                    continue;
                }

                // Neighbours whose item is already used stay queued unchanged and are dropped when
                // polled.
                if (!used[nodeIndex.indexOf(source)]) {
                    final double distance = edgeLengths.get(rel);

                    // Penalties accumulate because the reduced score is stored back. For example,
                    // 0.5 - 40 * 3 = -119.5 falls below the floor and is removed.
                    final double alteredScore = scores.get(source)
                            - (distance * distanceFactor());

                    // if we should not consider it, simply remove it from the
                    // heap
                    // and mark it as unavailable
                    if (alteredScore < PRIORITY_FLOOR) {
                        pqueue.remove(source);
                        blocked[source.index()] = true;
                    } else {
                        pqueue.updateScore(source, alteredScore);
                    }
                }
            }
            blocked[node.index()] = true;
        }

        graph.disposeNodeMap(scores);
        return selection;
    }

    /**
     * Mode 4 runs a single sorted pass with createScoreMap scores; every other mode runs the
     * greedy selection.
     */
    EdgeList2 selectByFlags(final PlacementItem[] items) {
        if (mode() != 4) {
            return selectGreedy(items);
        }

        this.scores = createScoreMap();

        final EdgeList2 sortedNodes = new EdgeList2(graph.nodes());

        // first sort all nodes according to score - but move
        // nodes with preset labels to the front!
        sortedNodes.sort(new FlagComparator(items));

        final EdgeList2 selection = new EdgeList2();
        final boolean[] used = new boolean[items.length];
        final boolean[] blocked = new boolean[graph.nodeCount()];

        // in this simple algorithm you take the node with the best label,
        // discard all nodes adjacent to it (by using the blocked array)
        // and move on until all nodes are enumerated
        final NodeCursor closureCursor = sortedNodes.cursor();

        // Unlike the greedy pass, a chosen node blocks all its neighbours outright, whatever their
        // score.
        while (closureCursor.ok()) {
            final Node n = closureCursor.node();
            if (blocked[n.index()]) {
                // already blocked, next please
                closureCursor.next();
            } else if (used[nodeIndex.indexOf(n)]) {
                // already have a label, require next!
                closureCursor.next();
            } else {
                selection.add(n);

                // mark item as used
                used[nodeIndex.indexOf(n)] = true;

                // mark neighbors as blocked
                for (final NodeCursor nc = n.neighbors(); nc.ok(); nc.next()) {
                    blocked[nc.node().index()] = true;
                }

                // again, next node!
                closureCursor.next();
            }
        }

        return selection;
    }

    /**
     * Puts candidates of selected items first, then orders by descending score. Two selected
     * candidates compare equal regardless of score.
     */
    class FlagComparator implements Comparator {
        PlacementItem[] items;

        FlagComparator(final PlacementItem[] items) {
            this.items = items;
        }

        public int compare(final Object lhsObj, final Object rhsObj) {
            final Node lhs = (Node) lhsObj;
            final Node rhs = (Node) rhsObj;

            final boolean flagLeft = items[nodeIndex.indexOf(lhs)]
                    .isSelected();
            final boolean flagRight = items[nodeIndex.indexOf(rhs)]
                    .isSelected();

            if (flagLeft && flagRight) {
                return 0;
            } else if (flagLeft) {
                return -1;
            } else if (flagRight) {
                return 1;
            }

            if (scores.get(lhs) < scores.get(rhs)) {
                return 1;
            } else if (scores.get(rhs) < scores.get(lhs)) {
                return -1;
            } else {
                return 0;
            }
        }

        /**
         * Two comparators are equal only when they share the same items array instance.
         */
        public boolean equals(final Object other) {
            return this == other || ((other instanceof FlagComparator) && items == ((FlagComparator) other).items);
        }

        public int hashCode() {
            return items != null ? items.hashCode() : 0;
        }
    }

    /**
     * Orders nodes by descending score.
     */
    class ScoreComparator implements Comparator {
        public int compare(final Object lhsObj, final Object rhsObj) {
            final Node lhs = (Node) lhsObj;
            final Node rhs = (Node) rhsObj;

            final double top = scores.get(lhs);
            final double bottom = scores.get(rhs);

            if (top > bottom) {
                return -1;
            } else if (top < bottom) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Heap key is PRIORITY_FLOOR minus the score, so extractMin yields the highest score: 0.8
     * gives -100.8, which comes out before 0.5 at -100.5.
     */
    class ScoreQueue implements Counter {
        PriorityQueue heap;

        public ScoreQueue() {
            heap = new PriorityQueue(graph);
        }

        public void enqueueAll(final EdgeList2 nodes) {
            for (final NodeCursor cursor = nodes.cursor(); cursor.ok(); cursor
                    .next()) {
                enqueue(cursor.node());
            }
        }

        public void enqueue(final Node node) {
            heap.insert(node, PRIORITY_FLOOR - scores.get(node));
        }

        public void remove(final Node node) {
            heap.remove(node);
        }

        public boolean isEmpty() {
            return heap.isEmpty();
        }

        public Node poll() {
            return heap.extractMin();
        }

        public void updateScore(final Node node, final double newScore) {
            scores.set(node, newScore);
            heap.update(node, PRIORITY_FLOOR - newScore);
        }
    }
}
