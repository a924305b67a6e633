/*
 * Identifies a build source by its container, its path and its modification time, and defines
 * equality and hashing over them so that a changed file becomes a different key of a parse cache.
 */
package com.miretra.foundation.xb;

import java.io.File;

/**
 * Names a source a build read an element from: the container it sits in (a jar entry, a folder),
 * its file and when it was last modified. Two descriptors are equal when all three agree, so a
 * {@link ParseCache} can tell an unchanged file from a changed one.
 */
public class SourceDescriptor {

	public final Object owner;
	public final File file;
	/**
	 * Taken from file.getPath() in the constructor, so a null file throws NullPointerException
	 * there.
	 */
	public final String name;
	public final long modified;

	public SourceDescriptor(Object owner, File file, long modified) {
		this.owner = owner;
		this.file = file;
		this.name = file.getPath();
		this.modified = modified;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SourceDescriptor)) {
			return false;
		}
		SourceDescriptor d = (SourceDescriptor) o;
		// Owners are compared through String.valueOf, so two null owners are equal, and so are two
		// owners whose toString results are the same.
		return this.modified == d.modified && this.name.equals(d.name)
				&& String.valueOf(this.owner).equals(String.valueOf(d.owner));
	}

	@Override
	public int hashCode() {
		// The owner is left out of the hash, which still agrees with equals because equal
		// descriptors share both name and modification time; the long is folded into an int by XOR
		// of its two halves.
		return this.name.hashCode() * 31 + (int) (this.modified ^ (this.modified >>> 32));
	}

	@Override
	public String toString() {
		return this.owner + "!" + this.name;
	}
}
