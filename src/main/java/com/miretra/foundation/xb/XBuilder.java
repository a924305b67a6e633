package com.miretra.foundation.xb;

import com.miretra.util.progress.TaskMonitor;

/**
 * Builds an {@link XBase} from a project.
 */
public interface XBuilder {

	/**
	 * Whether the base is only built when first needed.
	 */
	boolean isLoadDeferred();

	boolean isBuildSupported();

	boolean isDefaultClasspath();

	/**
	 * Builds the base, or brings the given one up to date.
	 */
	XBase build(XBase xBase, TaskMonitor monitor);
}
