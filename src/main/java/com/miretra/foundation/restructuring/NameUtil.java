/*
 * Thin aliases over RestructureNames: prefixOf builds the scope of a parent's children and compose
 * asks it for a free name, which NameResolver numbers from 2 upward.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

/**
 * Composes names for items placed under a parent; see RestructureNames.
 */
public final class NameUtil {

	private NameUtil() {
	}

	/** The names in use under parent. */
	public static TreeModel prefixOf(ViewNode parent) {
		return RestructureNames.namespaceOf(parent);
	}

	/** name, or a free numbered form of it when the scope already holds it. */
	public static String compose(TreeModel scope, String name, Object kind) {
		return RestructureNames.uniqueName(scope, name, kind);
	}
}
