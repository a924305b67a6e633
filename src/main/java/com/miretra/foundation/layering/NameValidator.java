package com.miretra.foundation.layering;

/**
 * Rules for the names of cells and items: not blank, no wildcard or comma (they would read as a
 * pattern), and no separator at either end or twice in a row.
 */
public final class NameValidator {

	private NameValidator() {
	}

	public static boolean isValidName(String name, char separator) {
		if (name == null || name.trim().length() == 0) return false;
		if (name.indexOf(CellFilter.WILDCARD) >= 0 || name.indexOf(',') >= 0) return false;
		String sep = String.valueOf(separator);
		if (name.startsWith(sep) || name.endsWith(sep)) return false;
		return name.indexOf(sep + sep) < 0;
	}

	/**
	 * The message shown for a name that breaks the rules.
	 */
	public static String getInvalidNameMessage(char separator) {
		return "A name must not be blank, must not contain '" + CellFilter.WILDCARD + "' or ',', and must not start or end with '"
				+ separator + "' or hold it twice in a row.";
	}
}
