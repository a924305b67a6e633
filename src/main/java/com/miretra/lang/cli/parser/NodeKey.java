package com.miretra.lang.cli.parser;

import com.miretra.foundation.xb.Base;
import com.miretra.lang.cli.ClassRef;

/**
 * Key common to all nodes (Member and Class).
 */
public interface NodeKey {
	/** Get the class: a class node's own, or a member's containing class. e.g. (Foo, bar) => Foo. */
	ClassRef getClassRef();
	
	/** Return this node as a model base. */
	Base asBase();

	/** The class the node is filed under in the graph and the stored model: its getClassRef(). */
	default ClassRef getKey2() {
		return getClassRef();
	}
}
