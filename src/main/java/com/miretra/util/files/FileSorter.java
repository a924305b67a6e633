/*
 * Sorts in place by File.getName in String order, so case matters and files with equal names keep
 * their order.
 */
package com.miretra.util.files;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts files by name, so that the order does not depend on how the file system lists them.
 */
public class FileSorter {

	public static void sort(File[] files) {
		Arrays.sort(files, Comparator.comparing(File::getName));
	}
}
