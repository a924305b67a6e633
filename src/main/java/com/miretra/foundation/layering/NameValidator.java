/*
 * Static checks that decide whether a text may serve as a cell or item name. Rules carries only
 * the separator, and the wrappers read it from there.
 */
package com.miretra.foundation.layering;

/**
 * Rules for the names of cells and items: not blank, no wildcard or comma (they would read as a
 * pattern), and no separator at either end or twice in a row.
 */
public final class NameValidator {

	private NameValidator() {
	}

	public static boolean isValidName(String name, char separator) {
		// A null or blank name fails first, then any wildcard or comma, then the separator at
		// either end or doubled. With separator '.', "a.b" passes while ".a", "a." and "a..b"
		// fail.
		if (name == null || name.trim().length() == 0) return false;
		if (name.indexOf(CellFilter.WILDCARD) >= 0 || name.indexOf(',') >= 0) return false;
		String sep = String.valueOf(separator);
		if (name.startsWith(sep) || name.endsWith(sep)) return false;
		return name.indexOf(sep + sep) < 0;
	}

	/** The rules the names of a model's items keep: those above, with the model's separator. */
	public static final class Rules {

		private final char separator;

		public Rules(char separator) {
			this.separator = separator;
		}

		public char getSeparator() {
			return separator;
		}
	}

	public static boolean isValid(String name, Rules rules) {
		return isValidName(name, rules.getSeparator());
	}

	/** The rules as told to the user, when a name breaks them. */
	public static String describeRules(Rules rules) {
		return getInvalidNameMessage(rules.getSeparator());
	}

	/**
	 * The message shown for a name that breaks the rules.
	 */
	public static String getInvalidNameMessage(char separator) {
		// The message is built from the same wildcard constant and separator that isValidName
		// checks, so the text stays in step with the rules.
		return "A name must not be blank, must not contain '" + CellFilter.WILDCARD + "' or ',', and must not start or end with '"
				+ separator + "' or hold it twice in a row.";
	}
}
