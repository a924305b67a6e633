/*
 * A SourceFile for a source pane. isSame is matches under another name, comparing both file and
 * entry.
 */
package com.miretra.util.source;

import java.io.File;

/**
 * A unit of source to show in a source pane.
 */
public class SourceUnit extends SourceFile {

	public SourceUnit(File file, String entry) {
		super(file, entry);
	}

	/** True when both are the same source. */
	public boolean isSame(SourceUnit other) {
		return matches(other);
	}
}
