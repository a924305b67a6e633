/*
 * Reads nodes back for an XML binding in two steps: createNode hands off to readNode, and
 * updateNode hands the result to readAttributes. Both entry points are final, so a language
 * supplies only the two abstract steps. XbReader calls createNode and then updateNode on the node
 * it got, and it sets the builder before reading when the model's source is an XBuilder.
 */
package com.miretra.foundation.xb;

import com.miretra.util.properties.PropertyException;
import com.miretra.util.properties.PropertyMap;

/**
 * Reads back the nodes an {@link XNodeWriter} wrote; it serves a model file's {@link XmlBinding} as
 * its node reader.
 */
public abstract class XNodeReader extends XmlNodeReader {

	/**
	 * Null unless a reader sets it; readNode implementations must therefore work without a
	 * builder.
	 */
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
	 * As the reader of a model file's binding: the node {@link #readNode} makes.
	 */
	@Override
	public final NodeData createNode(PropertyMap properties) {
		return readNode(properties);
	}

	/**
	 * As the reader of a model file's binding: {@link #readAttributes} on a node readNode made.
	 */
	@Override
	protected final NodeData updateNode(PropertyMap properties, NodeData intrinsic) throws PropertyException {
		// The cast holds because the node passed in is the one createNode made here through
		// readNode; any other NodeData would throw ClassCastException.
		return readAttributes(properties, (XNode) intrinsic);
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
