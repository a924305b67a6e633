/*
 * The common base of class and member view items. It adds to an entity item the Java type name it
 * was built with, which is null for a class item whose key data is not a class node.
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.lang.java.TypeName;

/**
 * An item of the Java view that stands for a type (a class or interface); the source viewer finds
 * the type's source by its name.
 */
public class TypeNode extends EntityNode {

	private final TypeName javaType;

	public TypeNode(NodeKey key, TypeName typeName) {
		super(key);
		this.javaType = typeName;
	}

	/** The Java name of the type; for a member, of the type declaring it. (getTypeName() is the item kind.) */
	public TypeName getJavaType() {
		return javaType;
	}

}
