/*
 * Behaves exactly as SourcePaths under a type of its own.
 */
package com.miretra.util.paths;

/**
 * The source paths found by a build (from POM files or a workspace scan).
 */
public class PathList extends SourcePaths {

	public PathList() {
	}
}
