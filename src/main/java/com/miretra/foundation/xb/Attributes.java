/*
 * A mutable holder for one enabled flag, which starts true so a new node is enabled.
 */
package com.miretra.foundation.xb;

/**
 * The user-set attributes of a node; a disabled node is left out of what is tagged.
 */
public class Attributes {

	private boolean enabled = true;

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
