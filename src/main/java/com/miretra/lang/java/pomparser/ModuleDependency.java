/*
 * Wraps a module of the same tree as a dependency and hands it back unchanged as the module
 * depended on.
 */
package com.miretra.lang.java.pomparser;

/**
 * A dependency on a module of the same POM tree.
 */
public class ModuleDependency implements PomDependency {

	private final MavenModule
		module;

	public ModuleDependency(MavenModule module) {
		this.module = module;
	}

	public PomModule getModule() {
		return module;
	}
}
