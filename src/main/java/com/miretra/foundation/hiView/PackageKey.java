/*
 * Wraps a package's qualified name as a map key: equality, hash and string form all come from the
 * name alone, so equal names give equal keys.
 */
package com.miretra.foundation.hiView;

/**
 * The key of a package node: its qualified name.
 */
public class PackageKey {

	private final String name;

	public PackageKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PackageKey && ((PackageKey) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
