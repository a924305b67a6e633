/*
 * Defines an exception for a classpath entry whose class file holds a different type than the one
 * looked up. It keeps the entry, the expected name and the actual name, and reports all three
 * along with a suggested root folder.
 */
package com.miretra.lang.java.classfile;

import com.miretra.lang.java.TypeName;

import java.io.File;

public class ClasspathEntryException extends Exception {

	private final ClassFileSource entry;
	private final TypeName actual;
	private final TypeName expected;

	public ClasspathEntryException(ClassFileSource entry, TypeName expected, TypeName actual) {
		this.entry = entry;
		this.expected = expected;
		this.actual = actual;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("There appears to be a problem with one of the classpath entries:");
		buffer.append("\n   ").append(entry);
		buffer.append("\n   ").append("Expecting ").append(expected);
		buffer.append("\n   ").append("But got ").append(actual);
		buffer.append("\n   ").append("Suggestion ").append(getSuggestion());
		return buffer.toString();
	}
	
	public ClassFileSource getEntry() {
		return entry;
	}
	
	/**
	 * Will return null if no sensible suggestion is possible
	 */
	public String getSuggestion() {
		try {
			if (entry.getFile()==null) return null;
			// The parent folder uses '/' separators so it can be compared with the package path.
			// For example, a parent /work/build/com/acme and a package path com/acme leave
			// /work/build/, which is suggested only if it exists as a folder.
			String parentPath = entry.getFile().getParentFile().getAbsolutePath().replace(File.separatorChar, '/');
			String expectedPackage = actual.getPackagePath();
			if (!parentPath.endsWith(expectedPackage)) return null;
			File suggestedFile = new File(parentPath.substring(0, parentPath.length() - expectedPackage.length()));
			if (!suggestedFile.exists() || !suggestedFile.isDirectory()) return null;
			return suggestedFile.getAbsolutePath();
		} catch (Exception ex) {
			// Any failure yields no suggestion, such as a file with no parent folder, where
			// getParentFile returns null.
			return null;
		}
	}

}
