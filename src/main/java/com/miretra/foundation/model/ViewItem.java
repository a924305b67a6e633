/*
 * Adds getFlags to a graph fact, so that listing and selection code can read its view flags.
 */
package com.miretra.foundation.model;

/**
 * An item of a graph view that can be listed and selected.
 */
public interface ViewItem extends GraphFact {

	Flags getFlags();
}
