/*
 * Wraps ArgList with the accessor names the publisher uses and turns its raw Arg entries into
 * immutable Argument values. Only requireParameter turns a missing value into an exception; the
 * other accessors return null.
 */
package com.miretra.assemblies.seaview;

import com.miretra.util.commandLine.ArgList;

/**
 * The command line of the batch publisher ({@code S101Publisher}): an {@link ArgList} read
 * through the names that program calls it by.
 */
public class PublisherCommandLine extends ArgList {

	/** One argument given on the command line: its value (null for an option without one). */
	public static class Argument {
		public final String value;

		Argument(String value) {
			this.value = value;
		}
	}

	public PublisherCommandLine(String[] argv) {
		super(argv);
	}

	/** The positional parameter at the index. */
	public Argument requireParameter(int index) {
		// The index counts from zero, but the message counts from one: a missing index 0 reports
		// "Missing argument 1".
		Arg p = getParameter(index);
		if (p == null)
			throw new IllegalArgumentException("Missing argument " + (index + 1));
		return new Argument(p.value);
	}

	/** The value of the named option, or null when it is not given. */
	public String getOptionValue(String name) {
		return getValue(name);
	}

	/** The named option, or null when it is not given. */
	public Argument findOption(String name) {
		// Presence is checked on its own, so a flag given without a value still yields an Argument
		// whose value is null, rather than null.
		return hasOption(name) ? new Argument(getValue(name)) : null;
	}

	/** The number of positional parameters. */
	public int countParameters() {
		return getParameterCount();
	}
}
