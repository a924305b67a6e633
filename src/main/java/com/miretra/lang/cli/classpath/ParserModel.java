/*
 * An indexed, ordered list of assembly files, indexed from zero to size minus one.
 */
package com.miretra.lang.cli.classpath;

/**
 * The assemblies a .NET build parses, in order.
 */
public interface ParserModel {

	int size();

	AssemblyEntry getEntry(int i);
}
