package com.miretra.lang.cli;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A .NET type by its full name ("Namespace.Outer/Inner"; '+' is read as the nesting separator
 * too). Instances are shared through {@link #registry}.
 */
public final class ClassRef {

	/**
	 * Shared instances, by name.
	 */
	public static final Registry
		registry = new Registry();

	/**
	 * The types the parser has met as declared.
	 */
	public static final Names
		NameTable = new Names();

	private final String
		name;

	private ClassRef(String name) {
		this.name = name;
	}

	/**
	 * A type by its full name, as the parser reports it.
	 */
	public static ClassRef parse(String name) {
		ClassRef ref = registry.get(name.trim().replace('+', '/'));
		NameTable.met(ref);
		return ref;
	}

	/**
	 * A type by its full name, as stored.
	 */
	public static ClassRef forName(String name) {
		return registry.get(name.trim().replace('+', '/'));
	}

	/**
	 * The type of a type expression: generic arguments, generic arity, array, pointer and
	 * reference markers are dropped ("System.Collections.Generic.List`1<System.String>[]" gives
	 * "System.Collections.Generic.List").
	 */
	public static ClassRef fromTypeName(String typeName) {
		String name = typeName.trim();
		int generic = name.indexOf('<');
		if (generic > 0) {
			name = name.substring(0, generic);
		}
		int arity = name.indexOf('`');
		if (arity > 0) {
			name = name.substring(0, arity);
		}
		while (name.endsWith("[]") || name.endsWith("&") || name.endsWith("*")) {
			name = name.substring(0, name.length() - (name.endsWith("[]") ? 2 : 1));
		}
		return forName(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * The name with '.' between nested types too.
	 */
	public String getDisplayName() {
		return name.replace('/', '.');
	}

	public boolean isNested() {
		return name.indexOf('/') > 0;
	}

	/**
	 * The enclosing type of a nested type, else null.
	 */
	public ClassRef getOuter() {
		int slash = name.lastIndexOf('/');
		return slash > 0 ? registry.get(name.substring(0, slash)) : null;
	}

	/**
	 * What the type is declared in: its enclosing type, or null for a top-level type.
	 */
	public ClassRef getScope() {
		return getOuter();
	}

	/**
	 * Whether the parser met the type as declared (with a full name table, every type it met).
	 */
	public boolean isDefined() {
		return NameTable.contains(this);
	}

	/**
	 * Whether the compiler made the type (closures, iterators, "&lt;PrivateImplementationDetails&gt;").
	 */
	public boolean isCompilerGenerated() {
		return name.substring(name.lastIndexOf('/') + 1).indexOf('<') >= 0;
	}

	/**
	 * The type the source declared: for a compiler-made nested type its nearest enclosing type
	 * that the compiler did not make; else the type itself.
	 */
	public ClassRef getDeclaringClass() {
		ClassRef ref = this;
		while (ref.isCompilerGenerated() && ref.getOuter() != null) {
			ref = ref.getOuter();
		}
		return ref;
	}

	public String toString() {
		return name;
	}

	/**
	 * The shared instances.
	 */
	public static final class Registry {

		private final Map<String, ClassRef>
			refs = new HashMap<>();

		synchronized ClassRef get(String name) {
			return refs.computeIfAbsent(name, ClassRef::new);
		}

		public synchronized void clear() {
			refs.clear();
		}
	}

	/**
	 * The types met by the parser.
	 */
	public static final class Names {

		private final Set<ClassRef>
			names = new HashSet<>();

		private boolean
			full;

		public synchronized void reset() {
			names.clear();
		}

		/**
		 * With full on, every type the parser reports is recorded as met.
		 */
		public void setFull(boolean full) {
			this.full = full;
		}

		synchronized void met(ClassRef ref) {
			if (full) {
				names.add(ref);
			}
		}

		/**
		 * Records a type the parser met as declared, with full on or off.
		 */
		public synchronized void declared(ClassRef ref) {
			names.add(ref);
		}

		synchronized boolean contains(ClassRef ref) {
			return names.contains(ref);
		}
	}
}
