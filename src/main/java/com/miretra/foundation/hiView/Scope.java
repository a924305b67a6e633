/*
 * A named membership test whose many entry points all end in one of the matches forms.
 */
package com.miretra.foundation.hiView;

/**
 * A named set of model nodes (the root, containers, leaves, entities, nodes of a type...).
 * Implementors test either a model node or a view node; each form defaults to the other.
 */
public interface Scope {

	/** The scope every node is in. */
	Scope DEFAULT = new AnyScope();

	String getName();

	/**
	 * These two call each other, so overriding neither makes any call recurse until the stack
	 * overflows; the casts also assume that a node is both types.
	 */
	default boolean matches(HiViewObject node) {
		return matches((Node) node);
	}

	default boolean matches(Node node) {
		return matches((HiViewObject) node);
	}

	default boolean matches(INode node) {
		return matches((HiViewObject) node);
	}

	default boolean contains(HiNode node) {
		return matches((HiViewObject) node);
	}

	default boolean accepts(HiViewObject node) {
		return matches(node);
	}

	default boolean contains(HiViewObject node) {
		return matches(node);
	}

	default boolean includes(HiViewObject node) {
		return matches(node);
	}
}
