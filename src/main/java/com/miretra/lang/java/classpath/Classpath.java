/*
 * Holds an ordered list of classpath entries, each owned by this classpath once added. addEntries
 * and resolve share a map from absolute file path to written path, so paths the user gave survive
 * and the others are made relative to a base folder where they can be. open and close touch only
 * archive entries.
 */
package com.miretra.lang.java.classpath;

import com.miretra.util.NamedStringList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of classpath entries (folders and archives of class files), each optionally
 * tied to a module.
 */
public class Classpath {

	private final List<ClasspathEntry>
		entries = new ArrayList<>();

	/**
	 * Whether archives inside archives (a jar in a war) are read too.
	 */
	public boolean
		parseArchiveInArchive;

	/**
	 * The reading options of this classpath, as a reader sees them.
	 */
	public final Settings
		settings = new Settings();

	public Classpath() {
	}

	/**
	 * A copy holding the same entries, now owned by the copy.
	 */
	public Classpath(Classpath other) {
		// The copy shares the entry objects; add makes each one report the copy as its owner,
		// though the original's list still holds them.
		if (other != null) {
			parseArchiveInArchive = other.parseArchiveInArchive;
			for (ClasspathEntry entry : other.entries) {
				add(entry);
			}
		}
	}

	/**
	 * A classpath of paths by module: each list's name is the module of its paths. Relative paths
	 * are taken against base (the working folder when null).
	 */
	public Classpath(List<NamedStringList> modules, File base, boolean parseArchiveInArchive) {
		this.parseArchiveInArchive = parseArchiveInArchive;
		for (NamedStringList module : modules) {
			for (String path : module.stringList) {
				add(createEntry(path, base, module.name));
			}
		}
	}

	public static Classpath empty() {
		return new Classpath();
	}

	public static Classpath createEmpty() {
		return new Classpath();
	}

	public static Classpath create() {
		return new Classpath();
	}

	/**
	 * The classpath this program runs with.
	 */
	public static Classpath createDefault() {
		// An unset property gives an empty classpath; a null base leaves relative paths relative
		// to the working folder.
		return parse(System.getProperty("java.class.path", ""), null);
	}

	public static Classpath getDefault() {
		return createDefault();
	}

	/**
	 * Reads a path list separated by the platform path separator.
	 */
	public static Classpath parse(String pathList, File base) {
		Classpath classpath = new Classpath();
		// As ':' or ';', File.pathSeparator has no special regex meaning, so split cuts at each
		// one. Blank pieces are skipped: with ':' as separator, "a.jar::b" gives two entries.
		for (String path : pathList.split(File.pathSeparator)) {
			if (path.trim().length() > 0) {
				classpath.add(classpath.createEntry(path.trim(), base, null));
			}
		}
		return classpath;
	}

	/**
	 * A folder entry for a folder, an archive entry for any other path.
	 */
	public ClasspathEntry createEntry(String path, File base, String module) {
		File file = new File(path);
		if (!file.isAbsolute() && base != null) {
			file = new File(base, path);
		}
		// Tested on disk at creation, so a path that does not exist becomes an archive entry; the
		// path is passed on as written, not as resolved.
		return file.isDirectory()
			? new DirectoryEntry.Folder(this, file, module, path)
			: new JarEntry.Archive(this, file, module, path);
	}

	/**
	 * Adds an entry for each path, taken against base when relative, keeping the path as written.
	 * With mustExist, paths naming no file are left out. The written path of each added file is put
	 * in the map, which {@link #resolve} reads afterwards.
	 */
	public void addEntries(String[] paths, File base, boolean mustExist, String module, Map<String, String> written) {
		for (String path : paths) {
			ClasspathEntry entry = createEntry(path, base, module);
			// With mustExist, a missing file is left out of both the list and the map.
			if (mustExist && !entry.getFile().exists()) {
				continue;
			}
			entry.setWrittenPath(path);
			add(entry);
			// Keyed by absolute path, so resolve can find the written path again for the same
			// file.
			written.put(entry.getFile().getAbsolutePath(), path);
		}
	}

	/**
	 * Sets the path each entry is written with: the one the map holds for its file, else the file's
	 * path relative to base when the file lies under base, else its absolute path. Paths so made are
	 * put in the map.
	 */
	public void resolve(File base, Map<String, String> written) {
		// The trailing separator stops base /work/proj from matching /work/project. With base
		// /work, /work/lib/a.jar becomes lib/a.jar and /opt/b.jar stays absolute.
		String prefix = base == null ? null : base.getAbsolutePath() + File.separator;
		for (ClasspathEntry entry : entries) {
			if (entry.getFile() == null) {
				continue;
			}
			String key = entry.getFile().getAbsolutePath();
			String path = written.get(key);
			// A path already in the map, such as one put there by addEntries, wins over the
			// derived one.
			if (path == null) {
				path = prefix != null && key.startsWith(prefix) ? key.substring(prefix.length()) : key;
				written.put(key, path);
			}
			entry.setWrittenPath(path);
		}
	}

	/** Same as {@link #resolve(File, Map)}. */
	public void resolvePaths(File base, Map<String, String> written) {
		resolve(base, written);
	}

	public void add(ClasspathEntry entry) {
		entry.setOwner(this);
		entries.add(entry);
	}

	/**
	 * Puts an entry in place of the one at i.
	 */
	public void replace(int i, ClasspathEntry entry) {
		entry.setOwner(this);
		// Throws IndexOutOfBoundsException when i is not an existing position.
		entries.set(i, entry);
	}

	public boolean remove(ClasspathEntry entry) {
		return entries.remove(entry);
	}

	/**
	 * Whether an entry holds that file or folder.
	 */
	public boolean contains(File file) {
		for (ClasspathEntry entry : entries) {
			// Entries without a file are passed over; files are compared by absolute path.
			if (entry.getFile() != null && entry.getFile().getAbsoluteFile().equals(file.getAbsoluteFile())) {
				return true;
			}
		}
		return false;
	}

	public ClasspathEntry get(int i) {
		return entries.get(i);
	}

	public ClasspathEntry getEntry(int i) {
		return entries.get(i);
	}

	public int size() {
		return entries.size();
	}

	public int getEntryCount() {
		return entries.size();
	}

	public ClasspathEntry[] getEntries() {
		return entries.toArray(new ClasspathEntry[0]);
	}

	/**
	 * The paths of the entries, in order.
	 */
	public String[] getPaths() {
		String[] paths = new String[entries.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = entries.get(i).getPath();
		}
		return paths;
	}

	public int indexOf(ClasspathEntry entry) {
		return entries.indexOf(entry);
	}

	/**
	 * Opens the archives, so their classes can be read until {@link #close()}.
	 */
	public void open() throws java.io.IOException {
		for (ClasspathEntry entry : entries) {
			// If one archive's open throws, the loop stops with the earlier archives left open, so
			// close is still needed.
			if (entry instanceof JarEntry.Archive) {
				((JarEntry.Archive) entry).open();
			}
		}
	}

	/**
	 * Closes the archives left open.
	 */
	public void close() {
		for (ClasspathEntry entry : entries) {
			if (entry instanceof JarEntry.Archive) {
				((JarEntry.Archive) entry).close();
			}
		}
	}

	public boolean equals(Object o) {
		// Only the entries count; parseArchiveInArchive is not compared.
		return o instanceof Classpath && ((Classpath) o).entries.equals(entries);
	}

	public int hashCode() {
		return entries.hashCode();
	}

	/**
	 * The reading options of the classpath that owns it.
	 */
	public class Settings {

		public boolean isParseArchiveInArchive() {
			// Reads the owning classpath's field on each call, so it follows later changes.
			return parseArchiveInArchive;
		}
	}
}
