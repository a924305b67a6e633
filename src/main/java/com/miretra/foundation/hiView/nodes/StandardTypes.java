/*
 * Shared Scope constants that match nodes purely by their root, container and entity flags.
 */
package com.miretra.foundation.hiView.nodes;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;

/**
 * The scopes of the standard node types.
 */
public final class StandardTypes {

	/** The root of a view. */
	public static final Scope rootType = new Scope() {
		@Override
		public String getName() {
			return "root";
		}

		@Override
		public boolean matches(HiViewObject node) {
			return node.isRoot();
		}
	};

	/** A container that is no entity (a package, a folder). */
	public static final Scope containerType = new Scope() {
		@Override
		public String getName() {
			return "container";
		}

		@Override
		public boolean matches(HiViewObject node) {
			// The root is excluded explicitly because it may also report being a container; entity
			// nodes are excluded even when they contain others.
			return node.isContainer() && !node.isEntity() && !node.isRoot();
		}
	};

	private StandardTypes() {
	}
}
