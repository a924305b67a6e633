/*
 * Builds classpaths from module path lists, always with the reading of archives inside archives
 * turned off.
 */
package com.miretra.lang.java.classpath;

import com.miretra.util.NamedStringList;

import java.io.File;
import java.util.List;

/**
 * The classpath a POM parse yields.
 */
public class ClassPath extends Classpath {

	private ClassPath(List<NamedStringList> modules, File base) {
		super(modules, base, false);
	}

	/**
	 * A classpath of paths by module; relative paths are taken against base.
	 */
	public static ClassPath create(List<NamedStringList> modules, File base) {
		return new ClassPath(modules, base);
	}

	/**
	 * A class path with no entries, to which the entries of parsed poms are added.
	 */
	public static ClassPath createEmpty() {
		// An empty module list and a null base give a classpath with no entries.
		return new ClassPath(new java.util.ArrayList<NamedStringList>(), null);
	}
}
