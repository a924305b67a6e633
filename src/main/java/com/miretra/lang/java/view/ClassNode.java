/*
 * Wraps a class unit of the model graph as a view item. Its Java type name comes from the graph
 * node's class reference, and its interface and abstract answers come from the node's access bits.
 * The key data is cast to AliasUnit for the element and the classpath entry, while the name and
 * the bits are read through the xbase ClassNode type.
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.lang.java.xbase.AliasUnit;

/**
 * The item of the Java view for a class unit of the model graph. Its members, and the classes
 * declared inside it, are its children.
 */
public class ClassNode extends TypeNode {

	public ClassNode(NodeKey key) {
		super(key, typeNameOf(key));
	}

	private static TypeName typeNameOf(NodeKey key) {
		ClassRef ref = classRefOf(key);
		// Key data that is not an xbase ClassNode gives a null type name.
		return ref != null ? TypeName.of(ref.getModule(), ref.getClassName()) : null;
	}

	private static ClassRef classRefOf(NodeKey key) {
		return key != null && key.data instanceof com.miretra.lang.java.xbase.ClassNode
				? ((com.miretra.lang.java.xbase.ClassNode) key.data).getClassRef() : null;
	}

	/** The class unit of the model graph. */
	@Override
	public AliasUnit getElement() {
		return (AliasUnit) key.data;
	}

	/** The class as the model names it. */
	public ClassRef getClassName() {
		return classRefOf(key);
	}

	/** The classpath entry (jar or folder) the class was read from, or null. */
	public ClasspathEntry getClassInfo() {
		return getElement().getModule();
	}

	public boolean isInterface() {
		// 0x0200 is the interface bit of class file access flags. Data that is not an xbase
		// ClassNode counts as access 0, which makes this test and isAbstract false.
		return (access() & 0x0200) != 0;
	}

	/** Abstract classes and interfaces (an interface is abstract in its access flags too). */
	public boolean isAbstract() {
		// 0x0400 is the abstract bit of class file access flags.
		return (access() & 0x0400) != 0;
	}

	private int access() {
		return key.data instanceof com.miretra.lang.java.xbase.ClassNode
				? ((com.miretra.lang.java.xbase.ClassNode) key.data).getAccess() : 0;
	}

	@Override
	public String getDefaultKind() {
		return "class";
	}
}
