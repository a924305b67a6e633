/*
 * Adds only its own type, made through create; since Location compares by path, it equals any
 * location with the same path.
 */
package com.miretra.util.io;

/**
 * The path of a resource (e.g. the archive or folder a class was read from).
 */
public class ResourcePath extends FileLocation {

	protected ResourcePath(String path) {
		super(path);
	}

	public static ResourcePath create(String path) {
		return new ResourcePath(path);
	}
}
