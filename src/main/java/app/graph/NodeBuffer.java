package app.graph;

import y.base.Node;

/** Buffer for node objects. */
interface NodeBuffer
{
    boolean isEmpty();

    void clear();

    Node poll();

    /**
     * ListNodeBuffer ignores the int argument; its meaning is left to each implementation.
     */
    void offer(Node n, int i);

    void push(Node n, int i);
}
