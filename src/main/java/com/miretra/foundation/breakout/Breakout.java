/*
 * Holds two view nodes and builds an ObjectPair between them whenever load is called. Nothing is
 * cached, so every call to load makes a new pair.
 */
package com.miretra.foundation.breakout;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.pairs.ObjectPair;

/**
 * The break-out of the dependencies from one model node to another, into the code-level
 * dependencies between the entities below them; loaded in the background.
 */
public class Breakout {

	private final HiViewObject from;
	private final HiViewObject to;

	public Breakout(HiViewObject from, HiViewObject to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * True when there is nothing to break out (an end is missing).
	 */
	public boolean isEmpty() {
		// A null at either end counts as empty; load itself does not check for null before it
		// builds the pair.
		return this.from == null || this.to == null;
	}

	/**
	 * Gathers the code-level dependencies.
	 */
	public PairBase load() {
		return new ObjectPair(this.from, this.to, true);
	}
}
