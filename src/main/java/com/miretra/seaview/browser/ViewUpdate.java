/*
 * Immutable pair of flags fixed at construction; both may be true, or both false for a refresh
 * that changed nothing.
 */
package com.miretra.seaview.browser;

/**
 * Tells the windowlets what a refresh of the model brought: a changed structure (items added,
 * removed or moved) and/or changed content (values, decorations).
 */
public class ViewUpdate {

	private final boolean structureChanged;

	private final boolean contentChanged;

	public ViewUpdate(boolean structureChanged, boolean contentChanged) {
		this.structureChanged = structureChanged;
		this.contentChanged = contentChanged;
	}

	public boolean hasStructureChanged() {
		return structureChanged;
	}

	/** Same as {@link #hasStructureChanged()}. */
	public boolean isStructural() {
		return structureChanged;
	}

	public boolean hasContentChanged() {
		return contentChanged;
	}
}
