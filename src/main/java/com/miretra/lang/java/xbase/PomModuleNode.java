package com.miretra.lang.java.xbase;

/**
 * A Maven module of the Java model graph. Its jar modules are reached from it by edges, and the
 * view shows it as the container of those modules.
 */
public interface PomModuleNode {

	/** The key the graph finds the module by. */
	Object getKey();
}
