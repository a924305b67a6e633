/*
 * Stand-in for com.brix.jsrcparser, a Java source parser that cannot be had. Part of an adapter over
 * Eclipse JDT; see JSourceParser.
 */
package com.brix.jsrcparser;

/**
 * A token of the source: its text, kind and first line, and the comment tokens before it.
 */
public class Token {

	/** kind of a line comment */
	public static final int SINGLE_LINE_COMMENT = 2;

	/** kind of a documentation comment */
	public static final int FORMAL_COMMENT = 3;

	/** kind of a block comment */
	public static final int MULTI_LINE_COMMENT = 4;

	/** kind of any code token */
	public static final int CODE = 0;

	public int kind;

	public int beginLine;

	/** the comment just before this token, whose own specialToken is the comment before it */
	public Token specialToken;

	private final String image;

	Token(String image, int kind, int beginLine, Token specialToken) {
		this.image = image;
		this.kind = kind;
		this.beginLine = beginLine;
		this.specialToken = specialToken;
	}

	public String toString() {
		return image;
	}
}
