/*
 * Lets a window save its placement to Options and restore it from them.
 */
package com.miretra.util.options;

/**
 * A window that keeps its placement in {@link Options}.
 */
public interface PersistentWindow {

	void save(Options options);

	void restore(Options options);
}
