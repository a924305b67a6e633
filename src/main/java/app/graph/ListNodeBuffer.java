package app.graph;

import y.base.Node;
import y.base.NodeList;

/** NodeBuffer implementation based on a NodeList, working as a first-in first-out queue.
 */
class ListNodeBuffer implements NodeBuffer
{
    private NodeList queue;

    public ListNodeBuffer()
    {
        queue = new NodeList();
    }

    /** Removes and returns the first node, or null if the buffer is empty. */
    public Node poll()
    {
        // Takes from the front, so nodes leave in insertion order. An empty buffer returns null
        // rather than throwing.
        return !queue.isEmpty() ? queue.pop() : null;
    }

    /** Appends the node; <code>index</code> is ignored. */
    public void offer(final Node n, final int index)
    {
        queue.add(n);
    }

    /** Appends the node just like offer; <code>index</code> is ignored. */
    public void push(final Node n, final int index)
    {
        // Also appends at the tail, so push does not give stack order here.
        queue.add(n);
    }

    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public void clear()
    {
        queue.clear();
    }
}
