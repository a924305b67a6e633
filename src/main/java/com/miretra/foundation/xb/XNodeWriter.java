package com.miretra.foundation.xb;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

/**
 * Writes the nodes of an {@link XBase}; a language says which properties each node has.
 */
public abstract class XNodeWriter {

	/**
	 * Puts the properties of the node into the map and returns it.
	 */
	public abstract PropertyMap writeNode(PropertyMap pmap, XNode node);

	/**
	 * Writes what the node holds beyond its properties.
	 */
	protected abstract void writeAttributes(XMLPrinter printer, GraphNode node, XNode item);
}
