/*
 * Splits a path string on the platform path separator into a named list, and toString joins it
 * back the same way.
 */
package com.miretra.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of strings, e.g. a module and its class path entries (given as one string joined
 * with the path separator).
 */
public class NamedStringList {

	public final String name;
	public final List<String> stringList = new ArrayList<>();

	public NamedStringList(String name, String paths) {
		this.name = name;
		// A null string gives an empty list, and empty parts from doubled or trailing separators
		// are dropped.
		if (paths != null)
			for (String p : paths.split(File.pathSeparator))
				if (!p.isEmpty())
					stringList.add(p);
	}

	@Override
	public String toString() {
		return name + "=" + String.join(File.pathSeparator, stringList);
	}
}
