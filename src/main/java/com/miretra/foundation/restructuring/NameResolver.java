/*
 * Checks the bare name first, then counts up from 2, so with "util" and "util_2" taken the result
 * is "util_3"; kind is not consulted.
 */
package com.miretra.foundation.restructuring;

/**
 * Finds a free name in a scope for an item whose name is taken: the name with the first free
 * number appended, e.g. "util_2".
 */
public final class NameResolver {

	private NameResolver() {
	}

	/** kind is the item's kind; names are free or taken whatever the kind. */
	public static String resolve(TreeModel scope, String name, Object kind) {
		if (!scope.contains(name))
			return name;
		int i = 2;
		while (scope.contains(name + "_" + i))
			i++;
		return name + "_" + i;
	}
}
