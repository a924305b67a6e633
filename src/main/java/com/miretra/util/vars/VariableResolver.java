/*
 * Resolves a name to a system property, falling back to the environment.
 */
package com.miretra.util.vars;

/**
 * Looks up the values of variables by name: a Java system property of that name, else an
 * environment variable. Subclasses add their own variables before these.
 */
public class VariableResolver {

	/** The value, or null when the name is unknown. */
	public Object lookup(String name) {
		String v = System.getProperty(name);
		// Null only when neither the properties nor the environment define the name.
		return v != null ? v : System.getenv(name);
	}
}
