/*
 * Snapshots the active transformation lines as copies. Changing the original lines later therefore
 * does not change the set. Two snapshots can then be compared to tell whether anything that
 * matters changed.
 */
package com.miretra.util.pattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The transformation lines a model is built with. Only active lines count; two sets are equal
 * when they hold the same lines in the same order, which tells whether a model must be rebuilt.
 */
public class TransformationSet {

	private final List<ParsedLine> lines = new ArrayList<>();

	public TransformationSet(Collection<?> transformations) {
		// A null collection gives an empty set. Non-ParsedLine elements and inactive lines are
		// skipped, and each kept line is copied under its own rule.
		if (transformations != null)
			for (Object o : transformations)
				if (o instanceof ParsedLine && ((ParsedLine) o).isActive())
					lines.add(new ParsedLine(((ParsedLine) o).getRule(), (ParsedLine) o));
	}

	public List<ParsedLine> getLines() {
		return Collections.unmodifiableList(lines);
	}

	@Override
	public boolean equals(Object o) {
		// Compares line by line with ParsedLine.equals, so only input, output and order count, not
		// rules.
		return o instanceof TransformationSet && lines.equals(((TransformationSet) o).lines);
	}

	@Override
	public int hashCode() {
		return lines.hashCode();
	}
}
