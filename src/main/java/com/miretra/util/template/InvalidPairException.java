/*
 * TemplateException whose message quotes both template texts; getSource() is null because only the
 * message is passed on.
 */
package com.miretra.util.template;

/**
 * Two templates whose named variables differ, so they cannot map onto one another.
 */
public class InvalidPairException extends TemplateException {

	public InvalidPairException(String forward, String reverse) {
		super("The named variables of '" + forward + "' and '" + reverse + "' differ");
	}
}
