/*
 * A node linking pieces of a path. It holds position and size values, a segment index and an
 * order. Its lists of incoming and outgoing neighbours are created on the first add.
 */
package app.layout.route;

import java.util.Comparator;

import y.d.ab;

class PathNode {
    double span;
    double x;
    double width;
    double extent;
    double y;
    double height;
    int index;
    int order;
    PathNode parent;
    ab outgoing;
    ab incoming;
    public PathNode(int order, int segment) {
        this.order = order;
        index = segment;
    }
    /**
     * For example, x 10 and width 4 give 12.
     */
    double getMidpoint() {
        return x + (width / 2.0);
    }
    /**
     * Zeroes the geometric values only; span, links, index and order are kept.
     */
    void reset() {
        x = 0.0;
        width = 0.0;
        y = 0.0;
        height = 0.0;
        extent = 0.0;
    }
    public void addOutgoing(PathNode ln) {
        if (outgoing == null) {
            outgoing = new ab();
        }
        outgoing.add(ln);
    }
    public void addIncoming(PathNode ln) {
        if (incoming == null) {
            incoming = new ab();
        }
        incoming.add(ln);
    }
    /**
     * False both when the list was never created and when it is empty.
     */
    public boolean hasOutgoing() {
        return outgoing != null && !outgoing.isEmpty();
    }
    /**
     * Sorts neighbours ascending by order; nodes with equal orders compare as equal.
     */
    public void sortOutgoing() {
        if (outgoing != null) {
            outgoing.a(new Comparator() {
                public int compare(Object o1, Object o2) {
                    PathNode a = (PathNode) o1;
                    PathNode b = (PathNode) o2;

                    int diff = a.order - b.order;
                    return diff < 0 ? -1 : diff > 0 ? 1 : 0;
                }
            });
        }
    }
}
