package com.miretra.foundation.xb;

import com.miretra.util.properties.PropertyException;
import com.miretra.util.properties.PropertyMap;

/**
 * Reads back the nodes an {@link XNodeWriter} wrote.
 */
public abstract class XNodeReader {

	private XBuilder builder;

	/**
	 * The builder whose base is being read (it knows the classpath the stored tokens index), or null.
	 */
	public XBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(XBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Makes the node the properties describe.
	 */
	public abstract XNode readNode(PropertyMap p);

	/**
	 * Reads the remaining properties into the node made by readNode.
	 */
	protected abstract XNode readAttributes(PropertyMap pmap, XNode node) throws PropertyException;
}
