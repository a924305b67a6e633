/*
 * A base node with a resolution state and two independent flag bits. The state starts out
 * unresolved, and a builder sets it to linked or reference. The new and pending bits are set and
 * cleared separately from the state, and isModified is derived from the new bit.
 */
package com.miretra.foundation.xb;

/**
 * A node of an {@link XBase}. Its state says how the build met it: linked (parsed from code),
 * reference (only named by other code), or not yet resolved. New and pending are flags. As node
 * data it is written to model files by its language's {@link XNodeWriter}.
 */
public abstract class XNode extends AbstractElement implements NodeData {

	/**
	 * Initial state: a node in this state is neither linked nor a reference.
	 */
	public static final byte UNRESOLVED = -1;
	/** The builders mark a node they parse with state 0 and a node only referenced with state 1. */
	public static final byte REFERENCE = 1;
	public static final byte LINKED = 0;

	/**
	 * Flag bits, held in flags and independent of state.
	 */
	private static final int NEW = 1;
	private static final int PENDING = 2;

	private byte state = UNRESOLVED;
	private int flags;

	public final void setState(byte state) {
		this.state = state;
	}

	public final boolean isReference() {
		return this.state == REFERENCE;
	}

	public final boolean isLinked() {
		return this.state == LINKED;
	}

	public final int getFlags() {
		return this.flags;
	}

	/**
	 * A node becomes new only through setNew(true).
	 */
	public final boolean isNew() {
		return (this.flags & NEW) != 0;
	}

	public final void setNew(boolean value) {
		setFlag(NEW, value);
	}

	/**
	 * A pending node is waiting for the build to reach it.
	 */
	public final boolean isPending() {
		return (this.flags & PENDING) != 0;
	}

	public final void setPending(boolean value) {
		setFlag(PENDING, value);
	}

	/**
	 * Whether the last build linked this node anew, so a view refresh rebuilds its item.
	 */
	public boolean isModified() {
		// Modified means exactly that the new bit is set; no other change counts.
		return isNew();
	}

	/**
	 * Builds delete the nodes they drop from the graph rather than mark them, so a node still in
	 * the graph is never a removed one.
	 */
	public boolean isRemoved() {
		return false;
	}

	private void setFlag(int flag, boolean value) {
		// Sets or clears one bit and leaves the others alone. Example: with flags 3 (new and
		// pending), setNew(false) gives 3 & ~1 = 2, which is still pending.
		this.flags = value ? this.flags | flag : this.flags & ~flag;
	}
}
