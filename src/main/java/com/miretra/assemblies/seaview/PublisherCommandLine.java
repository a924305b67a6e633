package com.miretra.assemblies.seaview;

import com.miretra.util.commandLine.ArgList;

/**
 * The command line of the batch publisher ({@code S101Publisher}): an {@link ArgList} read
 * through the short names that program calls it by.
 */
public class PublisherCommandLine extends ArgList {

	/** One argument given on the command line: its value (null for an option without one). */
	public static class a_2 {
		public final String for_;

		a_2(String value) {
			this.for_ = value;
		}
	}

	public PublisherCommandLine(String[] argv) {
		super(argv);
	}

	/** The positional parameter at the index. */
	public a_2 a(int index) {
		Arg p = getParameter(index);
		if (p == null)
			throw new IllegalArgumentException("Missing argument " + (index + 1));
		return new a_2(p.value);
	}

	/** The value of the named option, or null when it is not given. */
	public String if__3(String name) {
		return getValue(name);
	}

	/** The named option, or null when it is not given. */
	public a_2 do_(String name) {
		return hasOption(name) ? new a_2(getValue(name)) : null;
	}

	/** The number of positional parameters. */
	public int if__4() {
		return getParameterCount();
	}
}
