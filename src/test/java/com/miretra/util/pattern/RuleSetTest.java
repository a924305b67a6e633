/*
 * Tests ParsedLine under two rule kinds, both using '.' as the segment separator. Match-only lines
 * are gathered into a RuleSet that tests names against them. Mapping lines are split at a tab into
 * input and output and compiled into a template, or carry an error instead.
 */
package com.miretra.util.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RuleSetTest {

	@Test
	void excludeLinesMatchUnlessInactive() {
		Rule excludes = new MatchOnlyRule('.');
		ParsedLine tests = new ParsedLine(excludes, "com.acme.*.test");
		ParsedLine impl = new ParsedLine(excludes, "*.impl.*");
		// An inactive line is left out of the set, so two lines give a size of 1.
		impl.setActive(false);
		RuleSet set = new RuleSet(Arrays.asList(tests, impl));
		assertEquals(1, set.size());
		assertTrue(set.matchesAny("com.acme.core.test"));
		// This name would fit "*.impl.*", but that line is inactive, and its last segment "Foo"
		// does not fit "test".
		assertFalse(set.matchesAny("com.acme.impl.Foo"));
	}

	@Test
	void transformationLineReadsTwoColumnsAndReportsBadPatterns() {
		Rule transforms = new MappingRule('.');
		ParsedLine line = new ParsedLine(transforms, "com.acme.*\tacme.{1}");
		assertEquals("com.acme.*", line.getInput());
		assertEquals("acme.{1}", line.getOutput());
		assertNotNull(line.getTemplate());
		assertNull(line.getError());
		// The one-string tab form and the two-string form produce equal lines.
		assertEquals(new ParsedLine(transforms, "com.acme.*", "acme.{1}"), line);

		// The unbalanced brace does not throw; the line keeps no template and records an error.
		ParsedLine bad = new ParsedLine(transforms, "com.{x", "y");
		assertNull(bad.getTemplate());
		assertNotNull(bad.getError());
	}

	@Test
	void wildcardNextToTextStaysWithinOneSegment() {
		ParsedLine line = new ParsedLine(new MappingRule('.'), "com.acme.impl*\told.impl*");
		ReplacementRule rule = (ReplacementRule) line.getTemplate();
		// "impl*" fits "impl2" inside one segment, and the matched "2" is carried into the output.
		assertEquals("old.impl2", rule.replace("com.acme.impl2", null).toString());
		// Matching "impl.Foo" would need the wildcard to cross a '.', so nothing matches and the
		// input comes back unchanged.
		assertEquals("com.acme.impl.Foo", rule.replace("com.acme.impl.Foo", null).toString());
	}
}
