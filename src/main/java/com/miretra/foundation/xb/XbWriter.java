/*
 * Serializes a graph to XML in one pass over the nodes and a second pass over their outgoing
 * edges. Node ids are assigned 0, 1, 2 and so on in the order of getNodes. Because all nodes are
 * written first, the ids an edge names are already defined when XbReader reaches the edge. The
 * monitor advances once per node, so the edge pass reports no progress.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.properties.BasicPropertyMap;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a model graph as XML: an "xb" element holding a "node" element per node (its properties
 * as the language's binding writes them, or its key for a node that holds no node data) and an
 * "edge" element per edge. {@link XbReader} reads it back.
 */
public class XbWriter {

	private final XmlBinding binding;

	public XbWriter(XmlBinding binding) {
		this.binding = binding;
	}

	/** How node data is written as properties with this writer's binding. */
	public NodePersistSettings getPersistSettings() {
		return new NodePersistSettings(binding);
	}

	public void write(XbSettings model, OutputStream out, ProgressMonitor monitor) {
		write(model.graph, model.flags.isLite(), out, monitor);
	}

	public void write(CollabGraph graph, OutputStream out, ProgressMonitor monitor) {
		// A bare graph is always written with lite set to true.
		write(graph, true, out, monitor);
	}

	private void write(CollabGraph graph, boolean lite, OutputStream out, ProgressMonitor monitor) {
		XmlNodeWriter nodeWriter = this.binding.createWriter();
		List<NodeKey> nodes = graph.getNodes();
		ProgressTask task = new ProgressTask(monitor, "Writing model", nodes.size());
		monitor.begin(task);
		XMLPrinter xp = new XMLPrinter(out);
		xp.startElement("xb");
		xp.attribute("version", "1");
		xp.attribute("lite", Boolean.valueOf(lite));
		Map<NodeKey, Integer> ids = new HashMap<NodeKey, Integer>();
		for (NodeKey node : nodes) {
			int id = ids.size();
			// ids.size() before the put gives consecutive ids from 0.
			ids.put(node, Integer.valueOf(id));
			xp.startElement("node");
			xp.attribute("id", Integer.valueOf(id));
			if (node.data instanceof NodeData) {
				PropertyMap map = nodeWriter.writeProperties(new BasicPropertyMap(), (NodeData) node.data);
				for (String key : map.getKeys()) {
					xp.attribute(key, map.getValue(key));
				}
				// After the property attributes, the binding can write more attributes straight to
				// the printer.
				nodeWriter.writeAttributes(xp, node, (NodeData) node.data);
			} else {
				xp.attribute("xb-key", String.valueOf(node.getKey()));
			}
			xp.endElement("node");
			monitor.advance(task, true);
		}
		for (NodeKey node : nodes) {
			for (Edge e : node.edgeList(Edge.OUT)) {
				Integer to = ids.get(e.to);
				// Edges to nodes outside getNodes have no id and are not written.
				if (to == null) {
					continue;
				}
				xp.startElement("edge");
				xp.attribute("from", ids.get(node));
				xp.attribute("to", to);
				xp.attribute("flags", Integer.valueOf(e.getFlags()));
				xp.attribute("types", Integer.valueOf(e.getTypeMask()));
				// The single type is written even when it is -1; the reader then adds nothing
				// beyond the types mask.
				xp.attribute("type", Integer.valueOf(e.getType()));
				xp.attribute("weight", Integer.valueOf(e.getWeight()));
				xp.endElement("edge");
			}
		}
		xp.endElement("xb");
		xp.flush();
		monitor.end(task);
	}
}
