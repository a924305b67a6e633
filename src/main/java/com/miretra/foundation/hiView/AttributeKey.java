/*
 * A key identified by its name alone, so it can be used in hash maps.
 */
package com.miretra.foundation.hiView;

/**
 * The key under which a node keeps an attribute (a metric value over time, say).
 */
public class AttributeKey {

	private final String name;

	public AttributeKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// Two keys with the same name are equal whatever the instance; the name must not be null,
		// since equals and hashCode dereference it.
		return o instanceof AttributeKey && ((AttributeKey) o).name.equals(name);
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
