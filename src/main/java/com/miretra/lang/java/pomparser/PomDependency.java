package com.miretra.lang.java.pomparser;

/**
 * A dependency of one module of a POM tree on another.
 */
public interface PomDependency {

	/**
	 * The module depended on.
	 */
	PomModule getModule();
}
