package com.miretra.lang.java.xbase;

import com.miretra.foundation.xb.XNode;
import com.miretra.foundation.xb.XbElement;
import com.miretra.lang.java.ClassRef;

/**
 * A node of the Java model graph: a jar or POM module, a class or a class member. Views take it
 * as an element of the model: its key, its names and what the last build did to it.
 */
public interface ModuleNode extends XbElement {

	/**
	 * The node as an element of the graph.
	 */
	XNode asNode();

	/**
	 * The class of a class or member node; null for module nodes.
	 */
	ClassRef getClassRef();

	/**
	 * True when any bit of the mask is among the node's annotation bits (1 deprecated, 2 ignored).
	 */
	boolean hasAnnotation(int mask);
}
