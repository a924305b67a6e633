/*
 * Writes a collaboration graph to a stream as one UTF-8 XML document: a graph element holding one
 * empty node element per node, then one empty edge element per edge. Edges name their ends by the
 * numeric ids the node pass hands out. Any XML stream failure is rethrown as an IOException.
 */
package com.miretra.foundation.graph;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a graph as XML.
 */
public class GraphXmlWriter {

	/** Writes the graph as XML: its nodes with ids and names, then its edges by node id with weight and type. */
	public void write(CollabGraph graph, OutputStream out) throws IOException {
		try {
			XMLStreamWriter x = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			x.writeStartDocument("UTF-8", "1.0");
			x.writeStartElement("graph");
			// Ids are numbered densely in graph order, as the map's size before each insert: the
			// first node gets 0, the second 1, and so on.
			Map<NodeKey, Integer> ids = new HashMap<NodeKey, Integer>();
			for (NodeKey n : graph.getNodes()) {
				ids.put(n, ids.size());
				x.writeEmptyElement("node");
				x.writeAttribute("id", String.valueOf(ids.get(n)));
				x.writeAttribute("name", n.getName());
			}
			// Must come after the node loop, because edge ends are looked up in the id map that
			// loop fills.
			for (Edge e : graph.getEdges()) {
				x.writeEmptyElement("edge");
				x.writeAttribute("from", String.valueOf(ids.get(e.from)));
				x.writeAttribute("to", String.valueOf(ids.get(e.to)));
				x.writeAttribute("weight", String.valueOf(e.getWeight()));
				x.writeAttribute("type", String.valueOf(e.getType()));
			}
			x.writeEndElement();
			x.writeEndDocument();
			// Flushing pushes buffered output to the stream; the stream itself is left open for
			// the caller.
			x.flush();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}
}
