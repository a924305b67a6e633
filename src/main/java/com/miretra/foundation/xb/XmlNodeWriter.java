package com.miretra.foundation.xb;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

/**
 * Writes the {@link NodeData} of model nodes as XML.
 */
public abstract class XmlNodeWriter {

	/**
	 * Puts the properties of the node into the map and returns it.
	 */
	public abstract PropertyMap writeProperties(PropertyMap properties, NodeData node);

	/**
	 * Writes what the node holds beyond its properties.
	 */
	protected abstract void writeAttributes(XMLPrinter xp, GraphNode nd, NodeData intrinsic);
}
