/*
 * Collects the classes and resources of a scan into insertion-ordered maps that keep the first
 * source given for each name; as an EntryVisitor it receives each class an entry reports.
 */
package com.miretra.lang.java.classfile;

import com.miretra.lang.java.TypeName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The classes and resources found by scanning classpath entries. The first entry that holds a
 * class wins, as on a Java classpath.
 */
public class ClassMap implements EntryVisitor {

	private final Map<TypeName, ClassFileSource>
		classes = new LinkedHashMap<>();

	private final Map<String, ClassFileSource>
		resources = new LinkedHashMap<>();

	public void addClass(TypeName name, ClassFileSource source) {
		// putIfAbsent keeps the earlier source: if two entries both hold a.B, the one scanned
		// first stays.
		classes.putIfAbsent(name, source);
	}

	public void addResource(String name, ClassFileSource source) {
		resources.putIfAbsent(name, source);
	}

	public void visit(TypeName name, ClassFileSource source) {
		addClass(name, source);
	}

	public ClassFileSource getClass(TypeName name) {
		return classes.get(name);
	}

	public Map<TypeName, ClassFileSource> getClasses() {
		return classes;
	}

	public Map<String, ClassFileSource> getResources() {
		return resources;
	}

	public int size() {
		return classes.size();
	}
}
