/*
 * Turns a member unit of the graph into a view item. Its declaring type comes from the member's
 * class reference, and its member reference is built from the node's name and descriptor. Both are
 * computed in static helpers, because they must be ready as arguments before the MemberNode
 * constructor runs.
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.MethodRef;
import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.xbase.BaseNode;
import com.miretra.lang.java.xbase.MethodNode;

/**
 * The item of the Java view for a member unit (field or method) of the model graph; it stands
 * under the item of its declaring class.
 */
public class NestedNode extends MemberNode {

	public NestedNode(NodeKey key) {
		super(key, declaringType(key), memberOf(key));
	}

	private static TypeName declaringType(NodeKey key) {
		// The key data must be a BaseNode, and any other data fails the cast.
		ClassRef owner = ((BaseNode) key.data).getClassRef();
		return TypeName.of(owner.getModule(), owner.getClassName());
	}

	private static MethodRef memberOf(NodeKey key) {
		BaseNode member = (BaseNode) key.data;
		// A method keeps its parsed method descriptor, while a field's descriptor string is parsed
		// into a TypeDescriptor.
		if (member instanceof MethodNode) {
			return new MethodRef(member.getName(), ((MethodNode) member).getMethodDescriptor());
		}
		return new MethodRef(member.getName(), TypeDescriptor.of(member.getDescriptor()));
	}

	@Override
	public String getDefaultKind() {
		// The kind follows whether the member reference built at construction is a method.
		return getMethodInfo().isMethod() ? "method" : "field";
	}
}
