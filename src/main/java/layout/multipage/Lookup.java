/*
 * Declares lookups from graph nodes, edges, port labels and edge labels to their associated
 * records.
 */
package layout.multipage;

import y.base.Edge;
import y.base.Node;
import layout.sequence.EdgeLabel;
import layout.sequence.PortLabel;

public interface Lookup {
	NodeRecord getNodeRecord (Node node);
	EdgeRecord getEdgeRecord (Edge edge);

	BendRecord getBendRecord (PortLabel port);
	Counter getPortRecord (EdgeLabel port);
}
