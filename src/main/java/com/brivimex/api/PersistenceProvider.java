/*
 * Declares the two ways of saving the open project: in place, or to a given file.
 */
package com.brivimex.api;

import java.io.File;

/**
 * Saves the open project: where it came from, or to another file.
 */
public interface PersistenceProvider {

	void save();

	void saveTo(File file);
}
