/*
 * Holds a model together with the view built from it, a bit set of request states and an active
 * flag. find resolves paths through that view, and dispose deactivates the request and disposes
 * the view. Lookup pairs a resolved node with whether bytecode was found behind its name.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.Model;
import java.util.BitSet;

/**
 * A view built of a model on request, with its state bits.
 */
public class ImageRequest {

	/** The result of resolving a node for a client: the node and whether bytecode stands behind it. */
	public static class Lookup {

		public final HiViewObject node;

		/** Whether the name looked up was found with bytecode behind it. */
		public final boolean bytecodeFound;

		public Lookup(HiViewObject node, boolean bytecodeFound) {
			this.node = node;
			this.bytecodeFound = bytecodeFound;
		}
	}

	/** The model the view was built from. */
	public final Model model;

	/** State bits of the request (built, placed...). */
	public final BitSet flags = new BitSet();

	private final HiViewContext context;
	/**
	 * Starts true, and only dispose clears it; nothing in the class sets it back.
	 */
	private boolean active = true;

	public ImageRequest(Model model, HiViewContext context) {
		this.model = model;
		this.context = context;
	}

	public Model getModel() {
		return model;
	}

	/** The view built for the request. */
	public HiViewContext getContext() {
		return context;
	}

	/** The node of the view at the path of names, or null. */
	public HiViewObject find(String path) {
		// Gives null rather than failing when the request has no view.
		return context != null ? context.lookupPath(path) : null;
	}

	/** Whether the view is still in use (not disposed). */
	public boolean isActive() {
		return active;
	}

	/** Drops the view; the request is no longer active. */
	public void dispose() {
		// The flag drops before the view is disposed, and it drops even when there is no view to
		// dispose.
		active = false;
		if (context != null) {
			context.dispose();
		}
	}
}
