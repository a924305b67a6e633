/*
 * A single shared MappingRule for a project's class-name transformations, built with '.' as the
 * separator of the dotted names its expressions match; callers reach it through getInstance.
 */
package com.miretra.lang.java.xbase;

import com.miretra.util.pattern.MappingRule;

/**
 * The syntax of the transformations of a Java project: a match expression over dotted class names
 * and the output expression the names it matches become.
 */
public final class TransformationRules extends MappingRule {

	private static final TransformationRules INSTANCE = new TransformationRules();

	private TransformationRules() {
		super('.');
	}

	public static TransformationRules getInstance() {
		return INSTANCE;
	}
}
