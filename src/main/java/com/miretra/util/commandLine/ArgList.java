/*
 * Parses the arguments once in the constructor into an ordered list of Arg pairs, and answers
 * every later query by scanning that list. The many methods with the same meaning (hasArg, isSet,
 * getValue, lookup, getArg and others) all lead to find through hasOption or getOption, so a
 * change to the lookup rules belongs there.
 */
package com.miretra.util.commandLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed command line. An argument "-name=value" is an option with a value, "-name" a flag
 * (an option without value) and anything else a positional parameter. Options are looked up by
 * name, case sensitively; when a name is given twice the last value counts.
 */
public class ArgList {

	/** One command line argument: option is the name (null for a parameter), value its value. */
	public static class Arg {
		public final String option;
		public final String value;

		public Arg(String option, String value) {
			this.option = option;
			this.value = value;
		}

		@Override
		public String toString() {
			if (option == null)
				return value;
			// An empty value prints as "-name=", which parses back to an empty value rather than
			// to null.
			return value == null ? "-" + option : "-" + option + "=" + value;
		}
	}

	private final List<Arg> args = new ArrayList<>();

	public ArgList(String[] argv) {
		for (String a : argv) {
			// A lone "-" stays a parameter, and only the first '=' splits the name from the value.
			if (a.startsWith("-") && a.length() > 1) {
				int eq = a.indexOf('=');
				if (eq < 0)
					args.add(new Arg(a.substring(1), null));
				else
					args.add(new Arg(a.substring(1, eq), a.substring(eq + 1)));
			} else {
				args.add(new Arg(null, a));
			}
		}
	}

	public int size() {
		return args.size();
	}

	/** The i-th argument, option or parameter. */
	public Arg get(int i) {
		return args.get(i);
	}

	public int getParameterCount() {
		int n = 0;
		for (Arg a : args)
			if (a.option == null)
				n++;
		return n;
	}

	/** The i-th positional parameter. */
	public Arg getParameter(int i) {
		for (Arg a : args)
			if (a.option == null && i-- == 0)
				return a;
		// The loop ends here only when there are fewer parameters than the index asked for.
		throw new IndexOutOfBoundsException("No parameter " + i);
	}

	private Arg find(String name) {
		Arg found = null;
		// The scan goes to the end of the list, so the last occurrence of a name wins.
		for (Arg a : args)
			if (name.equals(a.option))
				found = a;
		return found;
	}

	/** True if the option was given, with or without a value. */
	public boolean hasOption(String name) {
		return find(name) != null;
	}

	public boolean hasArg(String name) {
		return hasOption(name);
	}

	public boolean hasFlag(String name) {
		return hasOption(name);
	}

	public boolean hasSwitch(String name) {
		return hasOption(name);
	}

	public boolean isSet(String name) {
		return hasOption(name);
	}

	/** The value of an option, or null when it is absent or has no value. */
	public String getOption(String name) {
		Arg a = find(name);
		// A flag given without a value yields null, the same as an absent option; hasOption tells
		// the two apart.
		return a != null ? a.value : null;
	}

	public String getValue(String name) {
		return getOption(name);
	}

	public String lookup(String name) {
		return getOption(name);
	}

	/**
	 * The value of an option; when required and there is no value, an IllegalArgumentException
	 * naming the option.
	 */
	public String get(String name, boolean required) {
		String v = getOption(name);
		// A flag without a value counts as missing here, while an empty value from "-name="
		// passes.
		if (v == null && required)
			throw new IllegalArgumentException("Missing required argument -" + name + "=<value>");
		return v;
	}

	public String getArg(String name, boolean required) {
		return get(name, required);
	}

	public String getRequiredValue(String name, boolean required) {
		return get(name, required);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Arg a : args) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(a);
		}
		return sb.toString();
	}
}
