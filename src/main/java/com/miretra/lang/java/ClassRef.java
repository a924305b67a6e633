package com.miretra.lang.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.GraphNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A class of the model: its internal name ("a/b/Outer$Inner") and the module (classpath entry)
 * that holds it, or null when the module is not known. Instances are shared through {@link #cache}.
 */
public final class ClassRef {

	/**
	 * Shared instances, cleared before each build.
	 */
	public static final Cache
		cache = new Cache();

	/**
	 * Renames applied to every class name as a reference is made.
	 */
	public static final NameMap
		nameMap = new NameMap();

	/**
	 * The module whose classes are being read.
	 */
	public static String
		currentModule;

	/**
	 * The modules of the classpath list being read, in order, then null for classes of no module.
	 */
	public static final List<String>
		moduleNames = new ArrayList<>();

	private final String
		module,
		name;

	private boolean
		marked;

	private ClassRef(String module, String name) {
		this.module = module;
		this.name = name;
	}

	/**
	 * A class of no known module, by internal name.
	 */
	public static ClassRef of(String name) {
		return of(null, name);
	}

	public static ClassRef of(String module, String name) {
		return cache.get(module, nameMap.map(name.replace('.', '/')));
	}

	public String getModule() {
		return module;
	}

	/**
	 * The graph node of a class, or of a member keyed by its class and name. A reference
	 * (refOnly false) to a class of no known module resolves to the class as read from the first
	 * module of {@link #moduleNames} that holds it. A class read from a module (refOnly true) not
	 * yet in the graph finds the reference made to it under no module before it was read, so that
	 * the caller can take that node over. Null when the graph has no such node.
	 */
	public static GraphNode lookupNode(Object key, CollabGraph graph, boolean refOnly) {
		GraphNode node = graph.findNode(key);
		ClassRef owner = key instanceof ClassRef ? (ClassRef) key
			: key instanceof List && !((List<?>) key).isEmpty() && ((List<?>) key).get(0) instanceof ClassRef
				? (ClassRef) ((List<?>) key).get(0) : null;
		if (node == null && refOnly && owner != null && owner.module != null) {
			return graph.findNode(keyIn(key, of(null, owner.name)));
		}
		if (node != null || refOnly || owner == null || owner.module != null) {
			return node;
		}
		for (String module : new ArrayList<>(moduleNames)) {
			if (module == null) {
				continue;
			}
			node = graph.findNode(keyIn(key, of(module, owner.name)));
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The key of a class, or of a member keyed by its class and name, with the class replaced.
	 */
	private static Object keyIn(Object key, ClassRef owner) {
		if (!(key instanceof List)) {
			return owner;
		}
		List<Object> memberKey = new ArrayList<>((List<?>) key);
		memberKey.set(0, owner);
		return List.copyOf(memberKey);
	}

	/**
	 * The dotted name, "a.b.Outer$Inner".
	 */
	public String getName() {
		return name.replace('/', '.');
	}

	/**
	 * The internal name, "a/b/Outer$Inner".
	 */
	public String getClassName() {
		return name;
	}

	private int nestingDollar() {
		int dollar = name.lastIndexOf('$');
		return dollar > name.lastIndexOf('/') + 1 ? dollar : -1;
	}

	/**
	 * Whether this class is declared inside another.
	 */
	public boolean isInner() {
		return nestingDollar() > 0;
	}

	/**
	 * Whether this is an anonymous or local class ("Outer$1", "Outer$1Local").
	 */
	public boolean isLocal() {
		int dollar = nestingDollar();
		return dollar > 0 && dollar + 1 < name.length() && Character.isDigit(name.charAt(dollar + 1));
	}

	/**
	 * Whether this is an anonymous class ("Outer$1"): its own name is all digits.
	 */
	public boolean isAnonymous() {
		int dollar = nestingDollar();
		if (dollar <= 0 || dollar + 1 == name.length()) {
			return false;
		}
		for (int i = dollar + 1; i < name.length(); i++) {
			if (!Character.isDigit(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The directly enclosing class, in the same module; null for a top-level class.
	 */
	public ClassRef getOuter() {
		int dollar = nestingDollar();
		return dollar > 0 ? of(module, name.substring(0, dollar)) : null;
	}

	/**
	 * The dotted name of the top-level class this class is declared in.
	 */
	public String getOuterName() {
		int slash = name.lastIndexOf('/');
		int dollar = name.indexOf('$', slash + 2);
		return (dollar > 0 ? name.substring(0, dollar) : name).replace('/', '.');
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public int hashCode() {
		return name.hashCode() * 31 + (module == null ? 0 : module.hashCode());
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ClassRef)) {
			return false;
		}
		ClassRef other = (ClassRef) o;
		return name.equals(other.name) && (module == null ? other.module == null : module.equals(other.module));
	}

	/**
	 * The internal name, so that of(module, toString()) makes the same class in another module.
	 */
	public String toString() {
		return name;
	}

	/**
	 * The shared instances. With auto load on, classes are made as they are referenced, not only
	 * as they are read from bytecode.
	 */
	public static final class Cache {

		private final Map<String, ClassRef>
			refs = new HashMap<>();

		private boolean
			autoLoad;

		synchronized ClassRef get(String module, String name) {
			return refs.computeIfAbsent(module + "\u0000" + name, key -> new ClassRef(module, name));
		}

		public synchronized void clear() {
			refs.clear();
		}

		public void setAutoLoad(boolean autoLoad) {
			this.autoLoad = autoLoad;
		}

		public boolean isAutoLoad() {
			return autoLoad;
		}
	}

	/**
	 * Class renames read from a name map file: one "old.Name=new.Name" line each, in dotted or
	 * internal form.
	 */
	public static final class NameMap {

		private final Map<String, String>
			names = new HashMap<>();

		/**
		 * Reads a name map file; with add false the renames read before are dropped first.
		 */
		public synchronized void load(File file, boolean add) throws IOException {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
			if (!add) {
				names.clear();
			}
			for (String key : properties.stringPropertyNames()) {
				names.put(key.trim().replace('.', '/'), properties.getProperty(key).trim().replace('.', '/'));
			}
		}

		public synchronized String map(String name) {
			String mapped = names.get(name);
			return mapped != null ? mapped : name;
		}

		public synchronized void clear() {
			names.clear();
		}
	}
}
