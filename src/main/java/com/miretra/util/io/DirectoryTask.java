/*
 * Deletes depth first, children before their parent, because a directory can only be removed once
 * it is empty.
 */
package com.miretra.util.io;

import java.io.File;

/**
 * Removes a directory and everything in it when constructed. What cannot be deleted is left in
 * place; {@link #isDone()} tells whether the directory is gone.
 */
public class DirectoryTask {

	private final boolean done;

	public DirectoryTask(File dir) {
		delete(dir);
		done = !dir.exists();
	}

	private static void delete(File f) {
		// listFiles may return null on an I/O error; then only the node itself is tried.
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	public boolean isDone() {
		return done;
	}
}
