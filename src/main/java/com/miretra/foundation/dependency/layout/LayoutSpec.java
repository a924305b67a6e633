/*
 * An immutable holder for the name of a layout to make.
 */
package com.miretra.foundation.dependency.layout;

/**
 * Names a layout to make.
 */
public class LayoutSpec {

	private final String name;

	public LayoutSpec(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
