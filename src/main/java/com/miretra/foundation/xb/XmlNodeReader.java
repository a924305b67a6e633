package com.miretra.foundation.xb;

import com.miretra.util.properties.PropertyException;
import com.miretra.util.properties.PropertyMap;

/**
 * Reads back the {@link NodeData} an {@link XmlNodeWriter} wrote.
 */
public abstract class XmlNodeReader {

	/**
	 * Makes the node the properties describe.
	 */
	public abstract NodeData createNode(PropertyMap properties);

	/**
	 * Reads the remaining properties into a node already made.
	 */
	protected abstract NodeData updateNode(PropertyMap properties, NodeData intrinsic) throws PropertyException;
}
