/*
 * Keeps, for a method's code, only the smallest and largest source line seen; code in this package
 * feeds lines in through add.
 */
package com.miretra.lang.java.bytecode.model;

/**
 * The code of a method, as far as the viewers need it: the source lines it was compiled from.
 */
public class CodeAttribute {

	private final LineNumbers
		lineNumbers = new LineNumbers();

	public LineNumbers getLineNumbers() {
		return lineNumbers;
	}

	/**
	 * The source lines of a method's code.
	 */
	public static class LineNumbers {

		private int
			first = -1,
			last = -1;

		void add(int line) {
			// -1 marks no line yet, so the first line is taken as is; adding 12, 9 and 15 leaves
			// first 9 and last 15.
			first = first < 0 ? line : Math.min(first, line);
			last = Math.max(last, line);
		}

		/**
		 * The first source line of the method's code, or -1 when the class holds no line table.
		 */
		public int getFirstLine() {
			return first;
		}

		public int getLastLine() {
			return last;
		}
	}
}
