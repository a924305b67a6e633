/*
 * Lets a node report the Assembly its type was read from.
 */
package com.miretra.lang.cli.parser;

import com.miretra.lang.cli.classpath.Assembly;

/**
 * A node that knows the assembly its type was read from.
 */
public interface AssemblyAware {

	Assembly getAssembly();
}
