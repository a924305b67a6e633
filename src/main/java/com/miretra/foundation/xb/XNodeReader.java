package com.miretra.foundation.xb;

import com.miretra.util.properties.PropertyException;
import com.miretra.util.properties.PropertyMap;

/**
 * Reads back the nodes an {@link XNodeWriter} wrote.
 */
public abstract class XNodeReader {

	/**
	 * Makes the node the properties describe.
	 */
	public abstract XNode readNode(PropertyMap p);

	/**
	 * Reads the remaining properties into the node made by readNode.
	 */
	protected abstract XNode readAttributes(PropertyMap pmap, XNode node) throws PropertyException;
}
