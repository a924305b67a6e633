/*
 * Hands out a fresh empty ArrayList on each call, so callers never share a container.
 */
package com.miretra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory of the small containers cells keep their entries in.
 */
public class Containers {

	/** A new, empty, growable list. */
	public static <T> List<T> create() {
		return new ArrayList<>();
	}
}
