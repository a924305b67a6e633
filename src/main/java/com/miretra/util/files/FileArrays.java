/*
 * Null-tolerant front to FileSorter, meant for the null that File.listFiles returns on failure.
 */
package com.miretra.util.files;

import java.io.File;

/**
 * Helpers for arrays of files.
 */
public class FileArrays {

	/** Sorts by name; a null array (an unreadable directory) is left alone. */
	public static void sort(File[] files) {
		if (files != null)
			FileSorter.sort(files);
	}
}
