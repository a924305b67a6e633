/*
 * Holds two shared scopes for picking view items: one picks items by class type, the other picks
 * package folders by structure. The single instance is created eagerly, so both scopes are ready
 * at the first getInstance call.
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;

/**
 * The scopes that pick items of the Java view by kind: class items, and the package folders the
 * structure step makes.
 */
public final class NodeFilters {

	private static final NodeFilters instance = new NodeFilters();

	public static NodeFilters getInstance() {
		return instance;
	}

	/** The class items. */
	public final Scope classFilter = new Scope() {
		public String getName() {
			return "classes";
		}

		public boolean matches(HiViewObject node) {
			return node instanceof ClassNode;
		}
	};

	/** The package folders: holders below the root that stand for no entity. */
	public final Scope packageFilter = new Scope() {
		public String getName() {
			return "packages";
		}

		public boolean matches(HiViewObject node) {
			// Example: a non-entity container that has a parent matches, while the root never does
			// because it has no parent.
			return !node.isEntity() && node.isContainer() && node.getParent() != null;
		}
	};

	private NodeFilters() {
	}
}
