/*
 * A node that exposes the Assembly it stands for.
 */
package com.miretra.lang.cli.parser;

import com.miretra.lang.cli.classpath.Assembly;

/**
 * A node named by its assembly in the "{assembly}" name format.
 */
public interface AssemblyNode {

	Assembly getAssembly();
}
