/*
 * Maps an Options tree to a flat properties file and back. load splits each key at '/' into
 * section names and a final value name, creating the sections along the way. save flattens the
 * tree with the same joins and writes the result sorted by key.
 */
package com.miretra.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The file an {@link Options} tree lives in: a properties file whose keys are the path of the
 * section and the value name joined by '/', e.g. "java-source-pane/tab-size=4".
 */
public class OptionsFile {

	private static final char SEPARATOR = '/';

	private final File file;

	public OptionsFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** Reads the file; a missing or unreadable file gives empty options bound to this file. */
	public Options load() {
		// Bound to this file, so a later Options.save writes back here.
		Options options = new Options(this);
		if (file.isFile()) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				// Whatever was read before the error is discarded, so a read error gives empty
				// options rather than a partial mix.
				return options;
			}
			for (String key : props.stringPropertyNames()) {
				Options section = options;
				// For example, "java-source-pane/tab-size" gives section "java-source-pane" and
				// value name "tab-size". A key without '/' stays a top-level value.
				String[] path = key.split(String.valueOf(SEPARATOR));
				for (int i = 0; i < path.length - 1; i++)
					section = section.getOptions(path[i]);
				section.setString(path[path.length - 1], props.getProperty(key));
			}
		}
		return options;
	}

	/** Writes the options, creating the parent directory if needed. */
	public void save(Options options) throws IOException {
		Properties props = new Properties() {
			@Override
			public synchronized java.util.Set<Map.Entry<Object, Object>> entrySet() {
				// sorted keys keep the file stable between saves
				java.util.Set<Map.Entry<Object, Object>> sorted = new java.util.TreeSet<>(
						(a, b) -> a.getKey().toString().compareTo(b.getKey().toString()));
				sorted.addAll(super.entrySet());
				return sorted;
			}
		};
		flatten(options, "", props);
		// Made absolute first, so a bare file name still has a parent directory.
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}

	private static void flatten(Options options, String prefix, Properties props) {
		// Writes this section's own values first, then each child section in name order, prefixed
		// with its path. A value in root section "pane" becomes "pane/<name>".
		for (Map.Entry<String, String> e : options.values().entrySet())
			props.setProperty(prefix + e.getKey(), e.getValue());
		for (String name : new TreeSet<>(options.sectionNames()))
			flatten(options.getOptions(name), prefix + name + SEPARATOR, props);
	}
}
