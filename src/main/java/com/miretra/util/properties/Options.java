/*
 * Adds typed getters and setters to the inherited options tree, all going through getString and
 * setString. It also keeps a list of Optionables, restored when registered and saved on demand,
 * and an optional OptionsFile to write to. Child sections come from createChild, so every section
 * reached by getOptions is of this class. save runs collect, then saveWindows, then the file
 * write, so the file gets the newest values.
 */
package com.miretra.util.properties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of named settings: string values by key plus named child sections. Values are stored as
 * text; the typed getters fall back to their default when a value is absent or does not parse.
 * {@link Optionable}s registered with the root are restored at once and saved before the tree is
 * written to its {@link OptionsFile}; so are the placements of windows attached to any section.
 * A section can be handed to code that takes {@link com.miretra.util.options.Options}.
 */
public class Options extends com.miretra.util.options.Options {

	private final List<Optionable> optionables = new ArrayList<>();
	/**
	 * Set only by the package constructor. A tree made with the public constructor has no file, so
	 * save only collects and getFile returns null.
	 */
	private OptionsFile file;

	public Options() {
	}

	Options(OptionsFile file) {
		this.file = file;
	}

	/** The named child section, created empty when absent. */
	public Options getOptions(String name) {
		return (Options) getChild(name);
	}

	/** The flags of the named child section, read from and written to it. */
	public com.miretra.util.prefs.Settings getSection(String name) {
		final Options section = getOptions(name);
		// The returned Settings keeps no values of its own: each call reads or writes the section,
		// so later changes show through.
		return new com.miretra.util.prefs.Settings() {
			@Override
			public boolean getBoolean(String key, boolean def) {
				return section.getBoolean(key, def);
			}

			@Override
			public void setBoolean(String key, boolean value) {
				section.setBoolean(key, value);
			}
		};
	}

	@Override
	protected Options createChild() {
		return new Options();
	}

	@Override
	protected Map<String, String> values() {
		return super.values();
	}

	/** The names of the child sections. */
	Set<String> sectionNames() {
		return children().keySet();
	}

	public String get(String key) {
		return getString(key);
	}

	public String getValue(String key) {
		return getString(key);
	}

	public String getProperty(String key) {
		return getString(key);
	}

	public boolean getBoolean(String key, boolean def) {
		String v = getString(key);
		// Only an absent key gives def. A present value reads true only when it is "true" in any
		// case after trimming, so "yes" reads false.
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	public boolean get(String key, boolean def) {
		return getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		String v = getString(key);
		if (v == null)
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			// A value such as "12px" does not parse, so def is returned.
			return def;
		}
	}

	public int get(String key, int def) {
		return getInt(key, def);
	}

	/** Sets a value; a null value removes the key. */
	public void setString(String key, String value) {
		put(key, value);
	}

	public void set(String key, String value) {
		setString(key, value);
	}

	public void setValue(String key, String value) {
		setString(key, value);
	}

	public void setProperty(String key, String value) {
		setString(key, value);
	}

	public void putString(String key, String value) {
		setString(key, value);
	}

	public void put(String key, boolean value) {
		setBoolean(key, value);
	}

	public void setBoolean(String key, boolean value) {
		setString(key, Boolean.toString(value));
	}

	public void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	public void put(String key, int value) {
		setInt(key, value);
	}

	public void setInt(String key, int value) {
		setString(key, Integer.toString(value));
	}

	public void putInt(String key, int value) {
		setInt(key, value);
	}

	/** Registers an optionable and restores it from the current values. */
	public void addOptionable(Optionable optionable) {
		// An optionable already registered, by equals, is neither added nor restored again.
		if (!optionables.contains(optionable)) {
			optionables.add(optionable);
			optionable.restore(this);
		}
	}

	public void removeOptionable(Optionable optionable) {
		optionables.remove(optionable);
	}

	/** Lets every registered optionable save into this tree. */
	public void collect() {
		// Iterates over a copy, so an optionable may add or remove optionables while saving.
		for (Optionable o : new ArrayList<>(optionables))
			o.save(this);
	}

	/**
	 * Collects the optionables' settings and the windows' placements and writes the tree to the
	 * file it was loaded from.
	 */
	public void save() throws IOException {
		collect();
		saveWindows();
		if (file != null)
			file.save(this);
	}

	public File getFile() {
		return file != null ? file.getFile() : null;
	}
}
