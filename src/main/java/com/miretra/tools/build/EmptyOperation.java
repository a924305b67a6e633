/*
 * An operation with no type name, title or description; each of its getters returns null.
 */
package com.miretra.tools.build;

public class EmptyOperation extends AbstractOperation {

	@Override
	public String getTypeName() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

}
