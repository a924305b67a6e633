/*
 * Interns assemblies by trimmed name, so each name has one instance compared by identity; a null
 * name maps to the unnamed "" assembly.
 */
package com.miretra.lang.cli.classpath;

import java.util.HashMap;
import java.util.Map;

/**
 * A .NET assembly by name; shared by name.
 */
public final class Assembly {

	private static final Map<String, Assembly>
		assemblies = new HashMap<>();

	private final String
		name;

	private Assembly(String name) {
		this.name = name;
	}

	/**
	 * The assembly of that name; a type whose assembly is not known has the unnamed one.
	 */
	public static synchronized Assembly forName(String name) {
		// " Core " and "Core" share one instance because the key is trimmed.
		return assemblies.computeIfAbsent(name == null ? "" : name.trim(), Assembly::new);
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
