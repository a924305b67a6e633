/*
 * Builds and keeps the mappings a multi-page layout needs between a graph's elements, their id
 * objects and per-element records. The constructor walks every node, then every edge, once. It
 * reads ids from the graph's data providers, registers each element under its id and attaches a
 * record to each node, edge, port label and edge label. Later calls create elements in the graph
 * given to setGraph, tag them with data resolved through these maps, and edit the label arrays
 * held by BendHolder element data.
 */
package layout.multipage;

import java.util.HashMap;

import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.ElementCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import layout.sequence.BendHolder;
import layout.sequence.EdgeLabel;
import layout.sequence.LayoutGraph;
import layout.sequence.PortLabel;
import layout.grouping.ReachabilityChecker;
import y.util.GraphFactory;

public class MappingCache implements Lookup {
	/**
	 * Each map must exist before its setter is first called, because the setters skip the store
	 * when their map is null; nodeInfos and portRecords are therefore created just before the edge
	 * loop that fills them.
	 */
	MappingCache (LayoutGraph graph, MultiPageLayouter factory) {
		this.factory = factory;
		dataValues = new HashMap();
		edgeInfos = GraphFactory.createNodeMap();
		bendRecords = new HashMap();
		nodeByData = new HashMap();
		nodeByObject = new HashMap();
		edgeByObject = new HashMap();
		ReachabilityChecker checker = new ReachabilityChecker (graph);
		DataProvider nodeIdProvider = 
			graph.getDataProvider (MultiPageLayouter.nodeIdKey);
		DataProvider nodeLabelIdProvider = 
			graph.getDataProvider (MultiPageLayouter.nodeLabelIdKey);
		DataProvider nodeClusterIdProvider = 
			graph.getDataProvider (MultiPageLayouter.nodeClusterIdKey);

		for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
			Node node = nc.current();
			Object data = nodeIdProvider.get (node);
			// Nodes sharing an id object keep only the last one in nodeByData; edges behave the
			// same in edgeByData.
			nodeByData.put (data, node);
			// The cluster id provider is optional; without it every node record gets a null
			// cluster id.
			Object clusterId = nodeClusterIdProvider == null ? null :
				nodeClusterIdProvider.get (node);
			setNodeRecord (node, new MultiPageLayouter.NodeData (node, data, 
				checker.isReachable (node), clusterId, this));	
			PortLabel[] bends = graph.getPortLabels (node); 
			for (int i = 0; i < bends.length; i++) {
				setBendRecord (bends [i], new MultiPageLayouter.BendData (bends [i],
					nodeLabelIdProvider.get (bends [i])));
			}
		}
		// Called once, after the node loop has made all reachability queries.
		checker.finish();
		nodeInfos = GraphFactory.createEdgeMap();
		portRecords = new HashMap();
		edgeByData = new HashMap();
		DataProvider edgeIdProvider = graph.getDataProvider 
			(MultiPageLayouter.edgeIdKey);
		DataProvider edgeLabelIdProvider = 
			graph.getDataProvider (MultiPageLayouter.edgeLabelIdKey); 
		for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
			Edge edge = ec.current();
			Object id = edgeIdProvider.get (edge);
			edgeByData.put (id, edge);
			setEdgeRecord (edge, new MultiPageLayouter.EdgeData (edge, 
				edgeIdProvider.get (edge),(byte)0, this));
			EdgeLabel[] ports = graph.getEdgeLabels (edge);
			for (int i = 0; i < ports.length; i++) {
				setPortRecord (ports [i], 
					new MultiPageLayouter.LabelData (ports [i], 
						edgeLabelIdProvider.get (ports [i])));
			}
		}
	}

	/**
	 * Uses the graph set by setGraph, not the constructor's graph, so setGraph must come first;
	 * null data leaves the edge with no data and no copied providers.
	 */
	public Edge createEdge (Node source, Node target, Object data) {
		Edge edge = getGraph().createEdge (source, target);
		if (data != null) {
			setEdgeData (edge, data);
		}
		return edge;
	}

	public Node createNode (Object data) {
		Node node = getGraph().createNode();
		if (data != null) {
			setNodeData (node, data);
		}
		return node;
	}
		
	/**
	 * Appends at the end of a fresh array one slot longer: two labels give an array of three with
	 * the new one at index 2. An element whose data is not a BendHolder is left unchanged.
	 */
	public void addBend (PortLabel bend, Node node) {
		if (node.getData() instanceof BendHolder) {
			PortLabel[] ports =
				((BendHolder)node.getData()).getPortLabels (node);
			PortLabel[]	newPorts = new PortLabel [ports.length + 1];
			System.arraycopy (ports, 0, newPorts, 0, ports.length);
			newPorts [ports.length] = bend;
			((BendHolder)node.getData()).setPortLabels (node, newPorts);
		}
	}


	public void addPort (EdgeLabel port, Edge edge) {
		if (edge.getData() instanceof BendHolder) {
			EdgeLabel[] ports =
				((BendHolder)edge.getData()).getEdgeLabels (edge);
			EdgeLabel[]	newPorts = new EdgeLabel [ports.length + 1];
			System.arraycopy (ports, 0, newPorts, 0, ports.length);
			newPorts [ports.length] = port;
			((BendHolder)edge.getData()).setEdgeLabels (edge, newPorts);
		}
	}


	/**
	 * Drops every label equal to bend, not just the first, and writes back a new array even when
	 * nothing matched; [a, b, a] without a becomes [b] and returns true. Returns false when the
	 * data is not a BendHolder.
	 */
	public boolean removeBend (PortLabel bend, Node node) {
		if (node.getData() instanceof BendHolder) {
			boolean did = false;
			PortLabel[] ports =
				((BendHolder)node.getData()).getPortLabels (node);
			ChainList m = new ChainList();
			for (int i = 0; i < ports.length; i++) {
				if (!ports [i].equals(bend)) {
					m.add (ports [i]);
				} else {
					did = true;
				}
			}
			PortLabel[]	newPorts = new PortLabel [m.size()];
			int i = 0;
			for (ElementCursor ec = m.cursor(); ec.valid(); ec.next()) {
				newPorts[i] = (PortLabel)ec.current();
				i++;
			}
			((BendHolder)node.getData()).setPortLabels (node, newPorts);
			return did;
		}
		return false;
	}	


	/**
	 * Works like removeBend on the edge's label array.
	 */
	public boolean removePort (EdgeLabel port, Edge edge) {
		if (edge.getData() instanceof BendHolder) {
			boolean did = false;
			EdgeLabel[] ports =
				((BendHolder)edge.getData()).getEdgeLabels (edge);
			ChainList m = new ChainList();
			for (int i = 0; i < ports.length; i++) {
				if (!ports [i].equals(port)) {
					m.add (ports [i]);
				} else {
					did = true;
				}
			}
			EdgeLabel[]	newPorts = new EdgeLabel [m.size()];
			int i = 0;
			for (ElementCursor ec = m.cursor(); ec.valid(); ec.next()) {
				newPorts[i] = (EdgeLabel)ec.current();
				i++;
			}
			((BendHolder)edge.getData()).setEdgeLabels (edge, newPorts);
			return did;
		}
		return false;
	}	


	// Follows the data already registered for the given data object,
	// otherwise copies the data providers of the mapped node.
	void setNodeData (Node node, Object data) {
		dataValues.put (node, data);
		// When data is not a registered node id but is itself an element with stored data, the
		// call repeats with that stored value, which replaces the entry just put. Passing an old
		// node whose data is registered id X stores X for the new node. Otherwise the providers of
		// the node that mapObjectToNode paired with data are copied over.
		if (findNode (data) == null) {
			if (getDataValue (data) != null) {
				setNodeData (node, getDataValue (data));
				return;
			}
			MultiPageLayouter.copyDataProviders 
				(getNode (data), node);
		}
	}

	void setEdgeData (Edge edge, Object data) {
		// Same resolution as setNodeData, using edge ids and edgeByObject.
		dataValues.put (edge, data);
		if (findEdge (data) == null) {
			if (getDataValue (data) != null) {
				setEdgeData (edge, getDataValue (data));
				return;
			}
			MultiPageLayouter.copyDataProviders 
				(getEdge (data), edge);
		}
	}

	Object getDataValue (Object data) {
		return dataValues.get (data);
	}

	public LayoutGraph getGraph() {
		return graph;
	}

	public MultiPageLayouter getFactory() {
		return factory;
	}

	void setGraph (LayoutGraph newGraph) {
		graph = newGraph;
	}

	void mapObjectToNode (Node node, Object data) {
		nodeByObject.put (data, node);
	}

	void mapObjectToEdge (Edge edge, Object data) {
		edgeByObject.put (data, edge);
	}

	public Node getNode (Object data) {
		return (Node)nodeByObject.get (data);
	}

	public Edge getEdge (Object data) {
		return (Edge)edgeByObject.get (data);
	}
	
	Object getNodeData (Node node) {
		if (node == null) return null;
		return getNodeRecord (node).getData();
	}		

	public Node findNode (Object data) {
		// Null data returns null before the lookup, so nodes whose id was null are never found
		// this way even though nodeByData holds them.
		if (data == null) return null;
		return (Node)nodeByData.get (data);
	}	

	public Edge findEdge (Object data) {
		if (data == null) return null;
		return (Edge)edgeByData.get (data);
	}	

	public Counter getPortRecord (EdgeLabel label) {
		if (portRecords != null) {
			return (Counter)portRecords.get (label);
		}
		return null;
	}

	public BendRecord getBendRecord (PortLabel label) {
		if (bendRecords != null) {
			return (BendRecord)bendRecords.get (label);
		}
		return null;
	}

	void setBendRecord (PortLabel label, BendRecord record) {
		if (bendRecords != null) {
			bendRecords.put (label, record);
		}
	}

	void setPortRecord (EdgeLabel label, Counter record) {
		if (portRecords != null) {
			portRecords.put (label, record);
		}
	}

	void setEdgeRecord (Edge edge, EdgeRecord record) {
		if (nodeInfos != null) {
			nodeInfos.set (edge, record);
		}
	}

	void setNodeRecord (Node node, NodeRecord record) {
		if (edgeInfos != null) {
			edgeInfos.set (node, record);
		}
	}

	public NodeRecord getNodeRecord (Node node) {
        if (edgeInfos != null) {
			return (NodeRecord)edgeInfos.get (node);
		}
		return null;
	}


	public EdgeRecord getEdgeRecord (Edge edge) {
        if (nodeInfos != null) {
			return (EdgeRecord)nodeInfos.get (edge);
		}
		return null;
	}

	/**
	 * Set only through setGraph; the constructor does not store its graph argument.
	 */
	private LayoutGraph graph;
	private HashMap dataValues, nodeByObject, edgeByObject,
		nodeByData, edgeByData;
	private HashMap bendRecords, portRecords;
	/**
	 * Holds node records, while nodeInfos, the EdgeMap, holds edge records.
	 */
	private NodeMap edgeInfos;
	private EdgeMap nodeInfos;
	private MultiPageLayouter factory;
}
// end of MappingCache
