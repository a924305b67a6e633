/*
 * Writes nodes for an XML binding by narrowing the binding's NodeData calls to XNode and passing
 * them to two abstract methods that a language implements. writeProperties fills a property map,
 * which is also what NodePersistSettings uses for item keys, and writeAttributes prints what a
 * node holds beyond those properties.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

/**
 * Writes the nodes of an {@link XBase}; a language says which properties each node has. It serves a
 * model file's {@link XmlBinding} as its node writer.
 */
public abstract class XNodeWriter extends XmlNodeWriter {

	/**
	 * As the writer of a model file's binding: {@link #writeNode} on the node.
	 */
	@Override
	public final PropertyMap writeProperties(PropertyMap properties, NodeData node) {
		// The cast assumes that the binding only writes XNode data; other node data would throw
		// ClassCastException.
		return writeNode(properties, (XNode) node);
	}

	/**
	 * As the writer of a model file's binding: the attributes of the node (see
	 * {@link #writeAttributes(XMLPrinter, GraphNode, XNode)}).
	 */
	@Override
	protected final void writeAttributes(XMLPrinter xp, GraphNode nd, NodeData intrinsic) {
		// This resolves to the abstract XNode overload, not to itself, because intrinsic is cast
		// to XNode first.
		writeAttributes(xp, nd, (XNode) intrinsic);
	}

	/**
	 * Puts the properties of the node into the map and returns it.
	 */
	public abstract PropertyMap writeNode(PropertyMap pmap, XNode node);

	/**
	 * Writes what the node holds beyond its properties.
	 */
	protected abstract void writeAttributes(XMLPrinter printer, GraphNode node, XNode item);
}
