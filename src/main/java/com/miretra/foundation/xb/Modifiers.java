/*
 * Stores the access flag bits of a code element, together with a separate note that it is public
 * by default, and answers whether any bit of a mask is set.
 */
package com.miretra.foundation.xb;

/**
 * The access flags of a code element (the bits of java.lang.reflect.Modifier). Members of an
 * interface are public without saying so.
 */
public class Modifiers {

	private final int flags;
	private final boolean implicitlyPublic;

	public Modifiers(int flags, boolean implicitlyPublic) {
		this.flags = flags;
		this.implicitlyPublic = implicitlyPublic;
	}

	/**
	 * True when any bit of the mask is set.
	 */
	public final boolean hasFlag(int mask) {
		// Example: the mask Modifier.PUBLIC | Modifier.PROTECTED gives true when either bit is
		// set; the implicitlyPublic field is never consulted here.
		return (this.flags & mask) != 0;
	}

	public final boolean isImplicitlyPublic() {
		return this.implicitlyPublic;
	}
}
