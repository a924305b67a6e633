package com.miretra.foundation.hiView;

/**
 * Tells what kind of container a container node stands for.
 */
public interface Qualifier {

	/** Whether the container is an archive (a jar, say). */
	boolean isArchive();
}
