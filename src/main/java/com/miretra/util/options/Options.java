/*
 * Holds a tree of settings: string values by key, child sections created on demand, and windows
 * whose placement is restored when attached. saveWindows walks the tree depth-first, so every
 * attached window saves into the section it was attached to. Maps keep insertion order.
 */
package com.miretra.util.options;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings as string values by key, named child sections and the windows whose placement is kept
 * with them. The application's options ({@link com.miretra.util.properties.Options}) are of this
 * kind, so a section of them can be handed to the file pickers.
 */
public class Options {

	private final Map<String, String> values = new LinkedHashMap<>();
	private final Map<String, Options> children = new LinkedHashMap<>();
	/**
	 * The windows attached to this section, in the order of attachment.
	 */
	private final List<PersistentWindow> windows = new ArrayList<>();

	public Options() {
	}

	/** The named child section, created empty when absent. */
	public Options getChild(String name) {
		// Creates the child through createChild, so a subclass overriding it gets children of its
		// own kind. The same name always returns the same section afterwards.
		return children.computeIfAbsent(name, n -> createChild());
	}

	/** A new empty section of the same kind as this one. */
	protected Options createChild() {
		return new Options();
	}

	/**
	 * Gives subclasses the live maps, not copies.
	 */
	protected Map<String, String> values() {
		return values;
	}

	protected Map<String, Options> children() {
		return children;
	}

	public String getString(String key) {
		return values.get(key);
	}

	/** Sets a value; null removes it. */
	public void put(String key, String value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	/** Keeps a window's placement in these options: it is restored now and saved on {@link #saveWindows()}. */
	public void attachWindow(PersistentWindow window) {
		// A window already attached, by equals, is neither added again nor restored a second time.
		if (!windows.contains(window)) {
			windows.add(window);
			// Restores at once, so the window takes its stored placement as soon as it is
			// attached.
			window.restore(this);
		}
	}

	/** Lets every attached window, here and in the child sections, save its placement. */
	public void saveWindows() {
		// This section's windows save before any child's.
		for (PersistentWindow w : windows)
			w.save(this);
		// Iterates a snapshot, so sections created while windows save do not disturb the loop and
		// are not visited in this pass.
		for (Options child : new ArrayList<>(children.values()))
			child.saveWindows();
	}
}
