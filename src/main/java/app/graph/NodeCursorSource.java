package app.graph;

import y.base.Graph;
import y.base.NodeCursor;

/**
 * Schnittstelle fuer Quellen von Knotencursorn.
 */
public interface NodeCursorSource
{
    /**
     * Liefert einen Cursor ueber Knoten des Graphen <CODE>graph</CODE>.
     */ 
    NodeCursor nodeCursor(Graph graph);
}
