/*
 * Unchecked, so tree operations can throw it without declaring it.
 */
package com.miretra.util;

/**
 * A tree operation that cannot be done on the given nodes.
 */
public class TreeException extends RuntimeException {

	public TreeException(String message) {
		super(message);
	}
}
