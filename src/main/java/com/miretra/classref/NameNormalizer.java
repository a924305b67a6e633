/*
 * Stateless normalizer that makes no other change than trimming and swapping separators, e.g. "
 * a\b\C " gives "a/b/C".
 */
package com.miretra.classref;

/**
 * Brings a raw class name read from a class file or a path into the plain internal form:
 * surrounding blanks go and Windows path separators become '/'.
 */
public class NameNormalizer {

	public String normalize(String name) {
		return name.trim().replace('\\', '/');
	}
}
