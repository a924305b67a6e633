/*
 * Wraps another SlotAccess and passes every call through to it unchanged. Its only own state is a
 * four-element Point2 array that getCache creates on first use and returns on each later call.
 */
package graph.layout.ordering;

import y.geometry.Point2;
import y.graph.Edge;
import y.graph.EdgeList;
import y.graph.Handle;

/**
 * Decorating SlotAccess. The methods forward to the
 * decorated SlotAccess.
 */
class ForwardingPortSlots implements SlotAccess {

    /**
     * Not checked for null; with a null delegate each forwarded call fails with
     * NullPointerException.
     */
    private SlotAccess delegate;
    private Point2[] cache;

    public ForwardingPortSlots(final SlotAccess delegate) {
        this.delegate = delegate;
    }

    public Point2[] getCache() {
        if (cache == null) {
            cache = new Point2[4];
        }
        return cache;
    }

    public void addRoute(final Edge e) {
        delegate.addRoute(e);
    }

    public Handle getFirstRoute() {
        return delegate.getFirstRoute();
    }

    public PortSlot getPortSlot(int direction) {
        return delegate.getPortSlot(direction);
    }

    /**
     * When the delegate is a PortSlots, this call throws UnsupportedOperationException.
     */
    public double getUnsupported(int direction) {
        return delegate.getUnsupported(direction);
    }

    public EdgeList getRouteList() {
        return delegate.getRouteList();
    }

    public PortSlot getNodeSlot(int direction) {
        return delegate.getNodeSlot(direction);
    }

    public double getSpacing(int direction) {
        return delegate.getSpacing(direction);
    }

    public PortSlot getLabelSlot(int direction) {
        return delegate.getLabelSlot(direction);
    }

    public double maxExtent(int direction) {
        return delegate.maxExtent(direction);
    }

    public int sumWidths(int direction) {
        return delegate.sumWidths(direction);
    }
}
