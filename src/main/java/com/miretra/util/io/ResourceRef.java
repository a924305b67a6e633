/*
 * Stores the name as its path, so getName and getParent work on it as on any FileLocation.
 */
package com.miretra.util.io;

/**
 * A reference to the resource (archive, folder) a module comes from, by name.
 */
public class ResourceRef extends FileLocation {

	protected ResourceRef(String name) {
		super(name);
	}

	public static ResourceRef forName(String name) {
		return new ResourceRef(name);
	}
}
