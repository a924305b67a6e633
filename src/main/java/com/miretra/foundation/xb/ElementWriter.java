package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Node;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

/**
 * Writes the elements of a model graph as XML; a format says how each element turns into
 * attributes.
 */
public abstract class ElementWriter {

	/**
	 * Writes the attributes that belong to the whole graph.
	 */
	protected abstract void writeGraphAttributes(XMLPrinter xp, NodeIterator graph);

	/**
	 * Puts the attributes of one element into the map and returns it.
	 */
	public abstract PropertyMap writeProperties(PropertyMap s, Element element);

	/**
	 * Writes what an element holds beyond its attributes.
	 */
	protected abstract void writeNodeContent(XMLPrinter xp, Node source, Element target);
}
