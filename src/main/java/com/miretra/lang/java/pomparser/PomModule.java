/*
 * Gives the model builder one view of any Maven module: its coordinates, its packaging, where its
 * built classes or artifact are, and the modules it holds and depends on.
 */
package com.miretra.lang.java.pomparser;

import java.util.List;

/**
 * A Maven module as the model builder sees it: its coordinates, build output and the modules it
 * holds and depends on.
 */
public interface PomModule {

	String getGroupId();

	String getArtifactId();

	String getVersion();

	/**
	 * The module name in the model.
	 */
	String getModuleName();

	Packaging getPackaging();

	/**
	 * The folder of compiled classes, when the module has no built artifact; else null.
	 */
	String getOutputDirectory();

	/**
	 * The built artifact, or null.
	 */
	String getJarPath();

	/**
	 * The folder of compiled test classes, or null.
	 */
	String getTestJarPath();

	/**
	 * The sub-modules, typed as PomModule, so a tree can be walked without POM details.
	 */
	List<? extends PomModule> getModules();

	List<PomDependency> getDependencies();
}
