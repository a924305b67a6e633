/*
 * Holds the item that one dependency of a LockableLink leads to, as built by getLinkEnds.
 */
package com.miretra.foundation.layering.runtime;

/**
 * The far end of a model dependency carried by a link: the item it runs to.
 */
public class LinkEnd {

	/** The model item at this end: the view node when it has one, else the raw target. */
	public final Object target;

	public LinkEnd(Object target) {
		this.target = target;
	}
}
