/*
 * Runtime host of layering models: the system they belong to, switches for reverse resolution,
 * reverse links and hidden dependencies, a task scheduler and the source hierarchy.
 */
package com.miretra.foundation.layering;

/**
 * What holds layering models at run time and decides how their links are resolved.
 */
public interface LayeringContainer {

	/**
	 * LayeringModel.getSystem reads the system through this method.
	 */
	LayeringSystem getSystem();

	/**
	 * Whether a dependency that cannot be placed with the layering may be placed against it.
	 */
	boolean allowsReverseResolution();

	/**
	 * Whether links running against the layering may be made.
	 */
	boolean supportsReverseLinks();

	/**
	 * Whether dependencies of hidden cells are shown.
	 */
	boolean showsHidden();

	/**
	 * Runs the given task now or later, as the container sees fit.
	 */
	void schedule(Runnable task);

	/**
	 * The hierarchy that cells of this container are populated from, or null.
	 */
	Object getHierarchy();
}
