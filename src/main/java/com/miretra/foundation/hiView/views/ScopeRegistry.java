/*
 * Keeps a case-insensitive name-to-scope map for getScope. The constructor seeds it with seven
 * shared static scopes, and subclasses extend it through registerScope, newTyped and newComposite.
 * A scope's registered name is its toString lowercased, which for NamedScope is its name. Typed
 * scopes match on a node's type code plus an optional extra test, and composite scopes match when
 * any member does.
 */
package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.AnyScope;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.hiView.ScopeProvider;
import com.miretra.foundation.hiView.VirtualNode;

import java.util.HashMap;
import java.util.Map;

public class ScopeRegistry implements ScopeProvider {

	/**
	 * These instances are static, so every registry shares the same seven scope objects.
	 */
	public static final Scope ANY = new AnyScope();
	public static final Scope ROOT = new RootScope();
	public static final Scope CONTAINER = new ContainerScope();
	public static final Scope LEAF = new LeafScope();
	public static final Scope VIRTUAL = new VirtualScope();
	public static final Scope ENTITY = new EntityScope();
	public static final Scope EXTENSION = new ExtensionScope();

	private final Map<String, Scope> scopesByName = new HashMap<String, Scope>();

	public ScopeRegistry() {

		registerScope(ANY);
		registerScope(ROOT);
		registerScope(CONTAINER);
		registerScope(LEAF);
		registerScope(VIRTUAL);
		registerScope(ENTITY);
		registerScope(EXTENSION);

	}

	// core methods

	protected Scope registerScope(Scope scope) {
		return registerAs(scope, scope.toString().toLowerCase());
	}

	protected Scope registerAs(Scope scope, String name) {
		// HashMap.put replaces any earlier scope under the same name, so the latest registration
		// is the one getScope returns.
		scopesByName.put(name, scope);
		return scope;
	}

	protected Scope newTyped(String name, int type) {
		return registerScope(new TypedScope(name, type));
	}

	protected Scope newComposite(String name, Scope[] scopes) {
		return registerScope(new CompositeScope(name, scopes));

	}

	// query methods

	@Override
	public final Scope getScope(String names) {
		// Lowercasing here lines up with the lowercased keys, so "Root" and "ROOT" both find the
		// root scope. A name that was never registered throws rather than returning null.
		Scope scope = scopesByName.get(names.toLowerCase());
		if (scope == null)
			throw new IllegalArgumentException("Unknown scope '" + names + "'");
		return scope;
	}

	// methods for defining scopes or building new ones

	public static abstract class NamedScope implements Scope {

		protected final String name;

		public NamedScope(String name) {
			this.name = name;
		}

		@Override
		public final String getName() {
			return name;
		}

		@Override
		public final String toString() {
			return name;
		}
	}

	/**
	 * Base class for scopes filtering on node type code.
	 */
	public static class TypedScope extends NamedScope {

		final int type;

		protected TypedScope(String name, int type) {
			super(name);
			this.type = type;
		}

		@Override
		public final boolean matches(Node node) {
			// acceptsExtra runs only after the type code matches, so subclasses can assume the
			// code is already right.
			boolean result = type == node.getTypeCode();
			if (result) {
				result = acceptsExtra(node);
			}
			return result;
		}

		protected boolean acceptsExtra(Node node) {
			return true;
		}

	}

	public static class CompositeScope extends NamedScope {

		final Scope[] scopes;

		protected CompositeScope(String name, Scope[] scopes) {
			super(name);
			this.scopes = scopes;
		}

		@Override
		public final boolean matches(Node node) {
			// Members are tried in array order and the first match ends the scan; an empty array
			// matches nothing.
			for (int i = 0; i < scopes.length; i++) {
				if (scopes[i].matches(node)) {
					return true;
				}
			}
			return false;
		}
	}

	// private scope classes

	private static class RootScope extends NamedScope {

		RootScope() {
			super("root");
		}

		@Override
		public boolean matches(Node node) {
			return node.isRoot();
		}

	}

	private static class ExtensionScope extends NamedScope {

		ExtensionScope() {
			super("extension");
		}

		@Override
		public boolean matches(Node node) {
			return node instanceof ExtensionNode;
		}

	}

	private static class ContainerScope extends NamedScope {

		ContainerScope() {
			super("container");
		}

		@Override
		public boolean matches(Node node) {
			return node.isContainer();
		}

	}

	private static class LeafScope extends NamedScope {

		LeafScope() {
			super("leaf");
		}

		@Override
		public boolean matches(Node node) {
			// Exact complement of the container scope, so every node falls in exactly one of the
			// two.
			return !node.isContainer();
		}
	}

	private static class VirtualScope extends NamedScope {

		VirtualScope() {
			super("virtual");
		}

		@Override
		public boolean matches(Node node) {
			// Same test as RelationKinds.isVirtual.
			return node.isRoot() || node instanceof VirtualNode || node.isMetaModule();
		}

	}

	private static class EntityScope extends NamedScope {

		EntityScope() {
			super("entity");
		}

		@Override
		public boolean matches(Node node) {
			return node.isEntity();
		}
	}

}
