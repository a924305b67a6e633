/*
 * A Maven module node of the graph, identified by group and name, with the version carried only
 * for display. It is never a class or a member, so it has no class reference, no annotations, and
 * stands at the top level.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.xb.XElementNode;
import com.miretra.foundation.xb.XNode;
import com.miretra.lang.java.ClassRef;

/**
 * A Maven module (one POM) in the model graph, known by group, artifact name and version.
 */
public class PomNode extends XElementNode implements ModuleNode, PomModuleNode {

	private final String
		group,
		name,
		version;

	public PomNode(String group, String name, String version) {
		this.group = group;
		this.name = name;
		this.version = version;
	}

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * "group:name", or the name alone when there is no group; the version is not part of it.
	 */
	public Object getKey() {
		// Example: group org.x and name core give "org.x:core", and no group gives "core"; the
		// version changes neither.
		return group != null ? group + ":" + name : name;
	}

	/** The key: "group:name", or the name alone. */
	public String getQualifiedName() {
		return (String) getKey();
	}

	public ClassRef getClassRef() {
		return null;
	}

	public XNode asNode() {
		return this;
	}

	public boolean hasAnnotation(int mask) {
		return false;
	}

	/** A module stands at the top of the model. */
	public boolean isTopLevel() {
		return true;
	}

	public String toString() {
		// Example: "org.x:core 1.0", or the key alone when there is no version.
		return getKey() + (version != null ? " " + version : "");
	}
}
