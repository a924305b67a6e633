/*
 * Holds a class name in slash-separated internal form plus an optional module, and derives
 * package, simple, enclosing and top-level names by slicing on the last '/' and on '$'. Every
 * factory goes through of(module, internalName), which rejects null and turns dots into slashes,
 * so the derived getters can assume internal form. Equality needs both module and path to match.
 * The mutable referenced flag takes no part in it.
 */
package com.miretra.lang.java;

/**
 * The name of a Java class in its internal form ("a/b/Outer$Inner"), optionally tied to the module
 * (classpath entry) it was read from. Two names are equal when module and internal name are equal.
 */
public final class TypeName {

	/**
	 * module is null for names made without one. Enclosing and top-level names derived from this
	 * one keep it.
	 */
	private final String
		module,
		internalName;

	/**
	 * A mutable mark outside equals and hashCode, so it can change while the name sits in a hash
	 * set.
	 */
	private boolean
		referenced;

	private TypeName(String module, String internalName) {
		this.module = module;
		this.internalName = internalName;
	}

	/**
	 * A name in internal form, e.g. "java/lang/String".
	 */
	public static TypeName of(String internalName) {
		return of(null, internalName);
	}

	public static TypeName of(String module, String internalName) {
		if (internalName == null) {
			throw new IllegalArgumentException("Type name cannot be null");
		}
		// Dots become slashes, so "a.b.C" and "a/b/C" give equal names.
		return new TypeName(module, internalName.replace('.', '/'));
	}

	/**
	 * Converts an array of names; a null array (nothing declared) stays null. With dotted true the
	 * names are in source form ("a.b.C"), else in internal form.
	 */
	public static TypeName[] of(String module, String[] names, boolean dotted) {
		if (names == null) {
			return null;
		}
		TypeName[] result = new TypeName[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = of(module, dotted ? names[i].replace('.', '/') : names[i]);
		}
		return result;
	}

	public static TypeName forInternalName(String internalName) {
		return of(null, internalName);
	}

	/**
	 * A name from a path inside a class folder or jar, without the ".class" ending.
	 */
	public static TypeName fromPath(String path) {
		String name = path.replace('\\', '/');
		// Leading slashes are stripped after backslashes are turned to slashes, so "/a/b/C" and
		// "\a\b\C" both become "a/b/C".
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return of(null, name);
	}

	public static TypeName parse(String name) {
		return parse(null, name);
	}

	/**
	 * Parses a class name as found in a class file. Array and descriptor forms are not plain
	 * class names and are refused, so callers can fall back to a descriptor parse.
	 */
	public static TypeName parse(String module, String name) {
		// Refuses an empty name, "[I", "Ljava/lang/String;" and generic text such as
		// "java/util/List<...>". Anything else passes through of, which still swaps dots for
		// slashes.
		if (name == null || name.length() == 0 || name.startsWith("[") || name.endsWith(";")
				|| name.indexOf('<') >= 0) {
			throw new IllegalArgumentException("Not a class name: " + name);
		}
		return of(module, name);
	}

	public String getModule() {
		return module;
	}

	/**
	 * The internal form, "a/b/Outer$Inner".
	 */
	public String getPath() {
		return internalName;
	}

	/**
	 * The package in internal form ("a/b"), or "" in the default package.
	 */
	public String getPackagePath() {
		int slash = internalName.lastIndexOf('/');
		return slash < 0 ? "" : internalName.substring(0, slash);
	}

	/**
	 * The package in dotted form, or null in the default package.
	 */
	public String getPackageName() {
		int slash = internalName.lastIndexOf('/');
		return slash < 0 ? null : internalName.substring(0, slash).replace('/', '.');
	}

	/**
	 * The name without package, "Outer$Inner".
	 */
	public String getName() {
		return internalName.substring(internalName.lastIndexOf('/') + 1);
	}

	/**
	 * The dotted name, "a.b.Outer$Inner".
	 */
	public String getQualifiedName() {
		return internalName.replace('/', '.');
	}

	public boolean isNested() {
		// The index must be greater than zero, so a simple name that starts with '$' does not
		// count as nested.
		return getName().indexOf('$') > 0;
	}

	public boolean isInner() {
		return isNested();
	}

	/**
	 * The name of the directly enclosing class, or null for a top-level class.
	 */
	public TypeName getEnclosingName() {
		int dollar = internalName.lastIndexOf('$');
		// No '$', a '$' only in the package, or a '$' right after the last slash means there is no
		// enclosing class. For example, "a/b/Outer$Inner$Deep" gives "a/b/Outer$Inner", while
		// "a/b/$X" gives null.
		if (dollar <= internalName.lastIndexOf('/') + 1) {
			return null;
		}
		return new TypeName(module, internalName.substring(0, dollar));
	}

	public TypeName getTopLevel() {
		int slash = internalName.lastIndexOf('/');
		// The search for the first '$' starts two past the last slash, skipping a leading '$'. For
		// "a/b/Outer$Inner$Deep" (slash at 3, '$' at 9) the result is "a/b/Outer", and a top-level
		// name returns this very instance.
		int dollar = internalName.indexOf('$', slash + 2);
		return dollar < 0 ? this : new TypeName(module, internalName.substring(0, dollar));
	}

	/**
	 * The top-level class this class is nested in, or this class when it is top-level.
	 */
	public TypeName getOuterType() {
		return getTopLevel();
	}

	/**
	 * The path of the source file that by convention holds this class: "a/b/Outer.java".
	 */
	public String getDefaultSourcePath() {
		return getTopLevel().internalName + ".java";
	}

	public boolean isReferenced() {
		return referenced;
	}

	public void setReferenced(boolean referenced) {
		this.referenced = referenced;
	}

	public int hashCode() {
		// Hashes only the path, so names that differ just in module collide yet stay unequal; this
		// agrees with equals, which needs the path to match.
		return internalName.hashCode();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TypeName)) {
			return false;
		}
		TypeName other = (TypeName) o;
		return internalName.equals(other.internalName)
				&& (module == null ? other.module == null : module.equals(other.module));
	}

	public String toString() {
		return getQualifiedName();
	}
}
