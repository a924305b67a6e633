/*
 * A PathNode with order and index both zero, which SegmentBuilder puts in slot 0 of its table as a
 * placeholder.
 */
package app.layout.route;

class DummySegment extends PathNode {
    public DummySegment() {
        super(0, 0);
    }
}
