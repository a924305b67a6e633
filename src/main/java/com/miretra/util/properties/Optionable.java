/*
 * Callbacks an Options tree uses to restore a component's settings when it is registered, and to
 * collect them before the tree is saved.
 */
package com.miretra.util.properties;

/**
 * Something that keeps its settings in the application options: registered with an {@link Options}
 * tree it is restored at once and asked to save before the options are written.
 */
public interface Optionable {

	void save(Options options);

	void restore(Options options);
}
