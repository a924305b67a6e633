/*
 * Adds nothing to NamePattern: it takes an expression and a qualifier and leaves the source null.
 */
package com.miretra.util.common;

import com.miretra.util.filter.NamePattern;

/**
 * A name pattern of a project's bytecode settings (see {@link NamePattern}).
 */
public class Filter extends NamePattern {

	public Filter(String expression, String qualifier) {
		super(expression, qualifier);
	}
}
