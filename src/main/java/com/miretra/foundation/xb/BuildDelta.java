/*
 * Compares two key collections once, when built. Added holds keys in after but not in before, and
 * removed holds the reverse, each in its collection's iteration order.
 */
package com.miretra.foundation.xb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The nodes a rebuild of a model added and removed, found by comparing the node keys before and
 * after.
 */
public class BuildDelta {

	private final List<Object> added = new ArrayList<Object>();
	private final List<Object> removed = new ArrayList<Object>();

	public BuildDelta(Collection<?> before, Collection<?> after) {
		// Hash sets give constant-time lookups. A duplicate in after is listed once per
		// occurrence; for example, after [x, x] with x new adds x twice.
		Set<Object> old = new HashSet<Object>(before);
		Set<Object> now = new HashSet<Object>(after);
		for (Object o : after) {
			if (!old.contains(o)) {
				this.added.add(o);
			}
		}
		for (Object o : before) {
			if (!now.contains(o)) {
				this.removed.add(o);
			}
		}
	}

	public final List<Object> getAddedNodes() {
		return this.added;
	}

	public final List<Object> getRemovedNodes() {
		return this.removed;
	}
}
