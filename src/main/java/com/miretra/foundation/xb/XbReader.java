/*
 * Rebuilds a graph from the XML that XbWriter produces, using a SAX parser. Each node element
 * turns into node data through the binding's node reader, or keeps its stored key string when it
 * has no data. Each edge element connects two nodes that were read earlier, by their ids. The
 * graph read is kept, so that resolveNode can later return the existing node data for a key
 * instead of making a new one.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.properties.BasicPropertyMap;
import com.miretra.util.properties.PropertyMap;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a model graph written by {@link XbWriter}: the nodes are made by the language's binding,
 * and the model is given the builder that can build it again.
 */
public class XbReader {

	private final XmlBinding binding;
	/**
	 * May be null; it is passed as given to the ModelData the read returns.
	 */
	private ModelBuilder builder;
	private ProgressJob job;
	/**
	 * The graph of the last successful read; null until read has finished once.
	 */
	private Graph graph;

	public XbReader(XmlBinding binding) {
		this.binding = binding;
	}

	/**
	 * The builder the model read is given as its source.
	 */
	public void setBuilder(ModelBuilder builder) {
		this.builder = builder;
	}

	/**
	 * The job the read runs in.
	 */
	public void setProgressJob(ProgressJob job) {
		this.job = job;
	}

	public final ProgressJob getProgressJob() {
		return this.job;
	}

	/**
	 * Reads the model; a file written from a lite graph gives a lite model.
	 */
	public XbSettings read(InputStream in) {
		final XmlNodeReader nodeReader = this.binding.createReader();
		// a node reader of built bases resolves what the stored nodes index through the builder
		if (nodeReader instanceof XNodeReader && this.builder instanceof XBuilder) {
			((XNodeReader) nodeReader).setBuilder((XBuilder) this.builder);
		}
		final Graph g = new Graph();
		final Map<String, NodeKey> byId = new HashMap<String, NodeKey>();
		// A one-element array, because the anonymous handler cannot assign a local variable.
		final boolean[] lite = new boolean[1];
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// These features stop the parser from loading external entities and an external DTD
			// while it reads the stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					PropertyMap map = toMap(atts);
					if ("xb".equals(qName)) {
						lite[0] = map.getBoolean("lite", false);
					} else if ("node".equals(qName)) {
						Object data;
						// A node that the writer stored by its key only gets the key string as its
						// data, with no node reader involved.
						if (map.getValue("xb-key") != null) {
							data = map.getValue("xb-key");
						} else {
							data = nodeReader.updateNode(map, nodeReader.createNode(map));
						}
						// Nodes must appear before the edges that name them: byId is filled only
						// here.
						byId.put(map.getRequired("id"), g.addNode(data));
					} else if ("edge".equals(qName)) {
						NodeKey from = byId.get(map.getRequired("from"));
						NodeKey to = byId.get(map.getRequired("to"));
						// An edge whose from or to id is unknown at this point is dropped without
						// notice.
						if (from != null && to != null) {
							Edge e = from.addEdgeTo(to);
							e.setFlag(map.getInt("flags", 0), true);
							e.setTypeMask(map.getInt("types", 0));
							if (map.getInt("type", -1) != -1) {
								// A type of -1, or no type attribute, leaves the types set by the
								// mask unchanged.
								e.addType(map.getInt("type", -1));
							}
							e.setWeight(map.getInt("weight", 1));
						}
					}
				}
			});
		} catch (RuntimeException e) {
			// Unchecked exceptions, including those thrown inside the handler, pass through
			// unchanged; checked parser and I/O exceptions are wrapped below.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the model: " + e.getMessage(), e);
		}
		this.graph = g;
		ModelData model = new ModelData(g, this.builder);
		model.flags.setLite(lite[0]);
		return model;
	}

	/**
	 * The node data the properties identify: the node of the model last read that has the same
	 * key, or else the node data made from the properties.
	 */
	public NodeData resolveNode(PropertyMap properties) {
		// A new incremental reader builds the data only so that its key can be taken; when a node
		// with that key already exists, that node's data is returned and the new data is
		// discarded.
		NodeData data = this.binding.createIncrementalReader().createNode(properties);
		if (this.graph != null) {
			NodeKey existing = this.graph.findNode(data.getKey());
			if (existing != null && existing.data instanceof NodeData) {
				return (NodeData) existing.data;
			}
		}
		return data;
	}

	/**
	 * Every attribute is keyed by its qualified name and keeps its string value.
	 */
	private static PropertyMap toMap(Attributes atts) {
		BasicPropertyMap map = new BasicPropertyMap();
		for (int i = 0; i < atts.getLength(); i++) {
			map.set(atts.getQName(i), atts.getValue(i));
		}
		return map;
	}
}
