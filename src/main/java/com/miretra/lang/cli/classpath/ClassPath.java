/*
 * Builds the ordered list of AssemblyEntry objects that a .NET build parses from a path list,
 * expanding each folder to the .dll and .exe files directly inside it.
 */
package com.miretra.lang.cli.classpath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The assemblies of a path list: each file named, and the .dll and .exe files of each folder
 * named.
 */
public class ClassPath implements ParserModel {

	private final List<AssemblyEntry>
		entries = new ArrayList<>();

	/**
	 * Reads a path list separated by the platform path separator; relative paths are taken
	 * against base (the working folder when null).
	 */
	public static ClassPath fromPathString(String pathList, File base) {
		ClassPath classPath = new ClassPath();
		for (String path : pathList.split(File.pathSeparator)) {
			// Empty pieces, such as those from doubled separators, are skipped.
			if (path.trim().length() == 0) {
				continue;
			}
			File file = new File(path.trim());
			// Absolute paths are kept; a relative path with a null base stays relative to the
			// working folder.
			if (!file.isAbsolute() && base != null) {
				file = new File(base, path.trim());
			}
			// Folders are not searched recursively, and listFiles gives no guaranteed order; any
			// other path is added as is, even if it is missing.
			File[] files = file.isDirectory() ? file.listFiles(ClassPath::isAssembly) : new File[] { file };
			// listFiles returns null when the folder cannot be read, which adds nothing.
			for (int i = 0; files != null && i < files.length; i++) {
				classPath.entries.add(new AssemblyEntry(files[i]));
			}
		}
		return classPath;
	}

	private static boolean isAssembly(File file) {
		String name = file.getName().toLowerCase();
		// Extensions match case-insensitively, so "Lib.DLL" counts, while folders named *.dll do
		// not.
		return file.isFile() && (name.endsWith(".dll") || name.endsWith(".exe"));
	}

	public int size() {
		return entries.size();
	}

	public AssemblyEntry getEntry(int i) {
		return entries.get(i);
	}
}
