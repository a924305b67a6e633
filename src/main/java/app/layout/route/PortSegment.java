/*
 * A PathNode that also keeps the y_2 it was built for; SegmentBuilder creates one for each element
 * whose rpInfo.new_() is 0.
 */
package app.layout.route;

import y.d.y_2;

class PortSegment extends PathNode {
    private final y_2 port;
    PortSegment(int segment, int order, y_2 port) {
        super(order, segment);
        this.port = port;
    }
    y_2 getPort() {
        return port;
    }
}
