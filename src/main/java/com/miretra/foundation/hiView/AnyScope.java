/*
 * A scope with the fixed name any that accepts everything.
 */
package com.miretra.foundation.hiView;

/**
 * The scope every node is in.
 */
public class AnyScope implements Scope {

	@Override
	public String getName() {
		return "any";
	}

	/**
	 * Both overloads accept every node, even null, without reading it.
	 */
	@Override
	public boolean matches(HiViewObject node) {
		return true;
	}

	@Override
	public boolean matches(Node node) {
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}
}
