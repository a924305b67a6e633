/*
 * Holds the argument names that project factories look up, kept in one place so readers and
 * writers agree.
 */
package com.miretra.assemblies.seaview.headless;

/**
 * Names of the arguments the project factories read from a headless configuration.
 */
public final class HeadlessOp {

	public static final String PROJECT = "project";
	public static final String CLASSES = "classpath";
	public static final String POM_ROOT = "pom-root-files";
	public static final String SHOW_POMS = "showPoms";

	private HeadlessOp() {
	}
}
