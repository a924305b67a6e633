/*
 * Gives model elements their shared hidden and tagged flags and a byte state, and leaves the key
 * to subclasses. Both the display name and the text form fall back to the key.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.xbase.XBaseNode;

/**
 * Base of the model elements: subclasses give the key; the tag and hidden flags live here.
 */
public abstract class AbstractElement implements Element, TaggableElement, XBIndex, XBaseNode {

	private boolean hidden;
	private boolean tagged;
	private byte state;

	@Override
	public abstract Object getKey();

	/**
	 * The key as text, unless a subclass knows better.
	 */
	@Override
	public String getDisplayName(boolean shortNames) {
		// A null key shows as the text null rather than failing.
		return String.valueOf(getKey());
	}

	@Override
	public boolean isRoot() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return this.hidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public boolean isTagged() {
		return this.tagged;
	}

	@Override
	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}

	@Override
	public String toString() {
		// Uses short names, so a subclass that overrides getDisplayName changes toString as well.
		return getDisplayName(true);
	}

	/**
	 * The element's state code, as read from the model file.
	 */
	public byte getState() {
		return this.state;
	}

	public void setState(byte state) {
		this.state = state;
	}
}
