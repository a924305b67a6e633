/*
 * Forwards every Element query to the wrapped element, so the wrapper shares its key, name and
 * flags. A null wrapped element makes each query throw.
 */
package com.miretra.foundation.xb;

/**
 * An element standing in for another one; everything but the wrapping is the wrapped element's.
 */
public class ElementWrapper implements Element {

	private final Element wrapped;

	public ElementWrapper(Element wrapped) {
		this.wrapped = wrapped;
	}

	public final Element getWrapped() {
		return this.wrapped;
	}

	@Override
	public Object getKey() {
		return this.wrapped.getKey();
	}

	@Override
	public String getDisplayName(boolean shortNames) {
		return this.wrapped.getDisplayName(shortNames);
	}

	@Override
	public boolean isRoot() {
		return this.wrapped.isRoot();
	}

	@Override
	public boolean isHidden() {
		return this.wrapped.isHidden();
	}
}
