/*
 * Anything that is not a File goes through String.valueOf, so a null argument becomes the path
 * "null".
 */
package com.miretra.util.io;

import java.io.File;

/**
 * Conversions to locations.
 */
public class LocationUtil {

	/** The location of a path (a File or anything whose text is a path). */
	public static FileLocation toLocation(Object path) {
		return path instanceof File ? FileLocation.fromFile((File) path) : FileLocation.of(String.valueOf(path));
	}
}
