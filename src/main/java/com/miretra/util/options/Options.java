package com.miretra.util.options;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the file picker: string values by key, named child sections and the windows whose
 * placement is kept with them.
 */
public class Options {

	private final Map<String, String> values = new LinkedHashMap<>();
	private final Map<String, Options> children = new LinkedHashMap<>();
	private final List<PersistentWindow> windows = new ArrayList<>();

	public Options() {
	}

	/** The named child section, created empty when absent. */
	public Options getChild(String name) {
		return children.computeIfAbsent(name, n -> new Options());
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
		if (!windows.contains(window)) {
			windows.add(window);
			window.restore(this);
		}
	}

	public void saveWindows() {
		for (PersistentWindow w : windows)
			w.save(this);
	}
}
