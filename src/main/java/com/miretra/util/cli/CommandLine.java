/*
 * Splits the raw arguments into Argument pairs in one pass in the constructor. Every argument goes
 * into the ordered list, and the named ones also go into the options list. Later lookups only read
 * those two lists.
 */
package com.miretra.util.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * The arguments of a command: "-name=value" (or "-name" without value) are named options,
 * anything else a positional argument with a null name. Arguments keep their order; the options
 * are also listed on their own.
 */
public class CommandLine {

	/** One argument: name is null for a positional one. */
	public static class Argument {
		public final String name;
		public final String value;

		public Argument(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private final List<Argument> arguments = new ArrayList<>();
	private final List<Argument> options = new ArrayList<>();

	public CommandLine(String[] args) {
		for (String a : args) {
			Argument arg;
			// A lone "-" is a positional argument, not an option with an empty name.
			if (a.startsWith("-") && a.length() > 1) {
				int eq = a.indexOf('=');
				// Only the first '=' splits: "-d=a=b" gives name "d" and value "a=b", and "-d="
				// gives an empty value, not null.
				arg = eq < 0 ? new Argument(a.substring(1), null) : new Argument(a.substring(1, eq), a.substring(eq + 1));
				options.add(arg);
			} else {
				arg = new Argument(null, a);
			}
			arguments.add(arg);
		}
	}

	public int getArgumentCount() {
		return arguments.size();
	}

	public Argument getArgument(int i) {
		return arguments.get(i);
	}

	public int getOptionCount() {
		return options.size();
	}

	public Argument getOption(int i) {
		return options.get(i);
	}

	/**
	 * The value of the named option (the last one given); null when absent, or an
	 * IllegalArgumentException when it is required.
	 */
	public String getValue(String name, boolean required) {
		String value = null;
		// Every option is scanned, so the last one with the name wins. A later "-name" without a
		// value sets the result back to null, so a required option then throws.
		for (Argument a : options)
			if (a.name.equals(name))
				value = a.value;
		if (value == null && required)
			throw new IllegalArgumentException("Missing required option -" + name + "=<value>");
		return value;
	}
}
