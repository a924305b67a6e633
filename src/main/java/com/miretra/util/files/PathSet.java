/*
 * Adds nothing to SourcePaths beyond a public no-argument constructor.
 */
package com.miretra.util.files;

import com.miretra.util.paths.SourcePaths;

/**
 * The source paths a build of bytecode settings found.
 */
public class PathSet extends SourcePaths {

	public PathSet() {
	}
}
