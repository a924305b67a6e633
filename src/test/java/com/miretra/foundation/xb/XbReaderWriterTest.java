/*
 * Writes a two-node graph to XML in memory with a minimal binding, reads it back and checks the
 * nodes, the flagged dependency and node lookup by properties. Unit and Binding supply the test
 * language: the writer stores only a node's key as the name property, and the reader rebuilds a
 * Unit from it.
 */
package com.miretra.foundation.xb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.properties.BasicPropertyMap;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class XbReaderWriterTest {

	/** A node of a test language: known by its name. */
	static final class Unit extends Base {
		final String name;

		Unit(String name) {
			this.name = name;
		}

		/**
		 * The name is the key that findNode and the written name property use.
		 */
		@Override
		public Object getKey() {
			return this.name;
		}
	}

	/** Writes a unit as its name, and reads it back. */
	static final class Binding implements XmlBinding {
		@Override
		public XmlNodeWriter createWriter() {
			return new XmlNodeWriter() {
				@Override
				public PropertyMap writeProperties(PropertyMap properties, NodeData node) {
					properties.put("name", node.getKey());
					return properties;
				}

				@Override
				protected void writeAttributes(XMLPrinter xp, GraphNode nd, NodeData intrinsic) {
				}
			};
		}

		@Override
		public XmlNodeReader createReader() {
			return new XmlNodeReader() {
				@Override
				public NodeData createNode(PropertyMap properties) {
					return new Unit(properties.getRequired("name"));
				}

				// Nothing beyond the name is stored, so an update keeps the node as it is.
				@Override
				protected NodeData updateNode(PropertyMap properties, NodeData intrinsic) {
					return intrinsic;
				}
			};
		}

		@Override
		public XmlNodeReader createIncrementalReader() {
			// Incremental reads build nodes the same way as full reads.
			return createReader();
		}
	}

	@Test
	void aWrittenModelReadsBackWithItsNodesAndDependencies() {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("a"));
		NodeKey b = graph.addNode(new Unit("b"));
		// One link from a to b, carrying flag 4, which must survive the round trip.
		XbSettings.link(a, b, 4);
		ModelData model = new ModelData(graph, null);

		XbConfig config = new XbConfig(new Binding());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.createWriter().write(model, out, new ProgressMonitor("write", false, true));

		XbReader reader = config.createReader();
		XbSettings read = reader.read(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(read instanceof ModelData);
		// Nodes are found again by their keys, the names written above.
		assertEquals(2, read.graph.getNodeCount());
		NodeKey ra = read.graph.findNode("a");
		NodeKey rb = read.graph.findNode("b");
		Edge e = ra.getEdgeTo(rb);
		assertTrue(e.hasFlag(4));
		assertEquals(0, rb.edgeList(0).size());

		// resolveNode maps the properties a writer stores back to the node object already read,
		// not to a new Unit.
		PropertyMap props = new BasicPropertyMap();
		props.put("name", "b");
		assertSame(rb.data, reader.resolveNode(props));
	}
}
