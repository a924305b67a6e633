/*
 * LayeringCommands routes each edit here through its system's editor.
 */
package com.miretra.foundation.layering;

/**
 * Something that applies edits to a layering system; a system is its own editor unless it has a
 * delegate.
 */
public interface LayeringEditor {

	void applyEdit(LayeringEdit edit);
}
