/*
 * A single shared pattern rule with '.' as its separator, so exclude patterns are matched level by
 * level over dotted class names. The private constructor makes getInstance always give the same
 * object.
 */
package com.miretra.lang.java.xbase;

import com.miretra.util.pattern.MatchOnlyRule;

/**
 * The syntax of the exclude patterns of a Java project: a match expression over dotted class names
 * ('?' one package level, '*' a whole subtree), which a leading '!' inverts.
 */
public final class JavaPatternHelper extends MatchOnlyRule {

	private static final JavaPatternHelper INSTANCE = new JavaPatternHelper();

	private JavaPatternHelper() {
		super('.');
	}

	public static JavaPatternHelper getInstance() {
		return INSTANCE;
	}
}
