/*
 * Prints a small table for a pair of patterns. The header row shows the forward and reverse
 * patterns, and each compared name pair then gets a row showing whether each name matches its own
 * pattern and whether both match together.
 */
package com.miretra.util.template;

import com.miretra.util.ColumnBuffer;

import java.io.PrintStream;

/**
 * A demonstration, and test of the template parser utility.
 *
 */

public class TemplateDemo {

	/**
	 * Character positions of each column within the 100-character row buffer.
	 */
	private static final int NAME_COLUMN = 5;
	private static final int PATTERN_COLUMN = 45;
	private static final int ONE_COLUMN = 85;
	private static final int TWO_COLUMN = 90;
	private static final int BOTH_COLUMN = 95;

	final RulePair rules;
	private final PrintStream out = System.out;

	public TemplateDemo(String from, String to) throws TemplateException {
		this.rules = new RulePair(from,to,'/');

		out.println(); out.println();

		ColumnBuffer buffer = new ColumnBuffer(100);
		buffer.put(rules.getForward().toString(),NAME_COLUMN);
		buffer.put(rules.getReverse().toString(),PATTERN_COLUMN);
		buffer.put("1",ONE_COLUMN);
		buffer.put("2",TWO_COLUMN);
		buffer.put("Both",BOTH_COLUMN);
		out.println(buffer);

		buffer = new ColumnBuffer(100);
		buffer.fill('-');
		out.println(buffer);
	}

	/**
	 * Binds name1 against the forward pattern and name2 against the reverse one, and the Both
	 * column comes from a.matches(b).
	 */
	void compare(String name1, String name2) {
		ColumnBuffer buffer = new ColumnBuffer(100);
		Bindings a = new Bindings(rules.getForward(),name1);		
		Bindings b = new Bindings(rules.getReverse(),name2);		
		buffer.put(name1,NAME_COLUMN);
		buffer.put(name2,PATTERN_COLUMN);
		buffer.put(yesNo(a.matches()),ONE_COLUMN);
		buffer.put(yesNo(b.matches()),TWO_COLUMN);
		buffer.put(yesNo(a.matches(b)),BOTH_COLUMN);
		out.println(buffer);

	}

	String yesNo(boolean b) {
		return b ? "y" : "n";
	}

	
	/**
	 * Each example builds a new demo, so every comparison prints under its own header, and all of
	 * the patterns use '/' as the separator.
	 */
	public static void runExamples(String args[]) throws TemplateException {

		new TemplateDemo("*/{a}","*/{a}").compare("a/b/c/banana","x/y/z/banana");
		new TemplateDemo("*/{a}.h","*/{a}.cpp").compare("a/b/c/banana.h","x/y/z/banana.cpp");
		new TemplateDemo("{x}/{y}.h","{x}/{y}.cpp").compare("a/b/c/banana.h","x/y/z/banana.cpp");
		
	}
}
