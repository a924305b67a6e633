/*
 * Tests parsing and ordering of Version. The boolean given to parse selects lenient reading: false
 * rejects a non-numeric component, and true reads it as zero.
 */
package com.miretra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void javaVersionsCompareNumericallyAgainstTheRequiredOne() {
		Version required = new Version("1", "8", "0");
		assertTrue(Version.parse("1.8.0_292", false).compareTo(required) >= 0);
		assertTrue(Version.parse("17.0.2", false).compareTo(required) > 0);
		assertTrue(Version.parse("1.7.0_80", false).compareTo(required) < 0);
		// Update numbers compare as numbers, since 292 > 31, although "292" sorts before "31" as
		// text.
		assertTrue(Version.parse("1.8.0_292", false).compareTo(Version.parse("1.8.0_31", false)) > 0);
		// Here 10 > 9 numerically, so 5.10 ranks above 5.9.
		assertTrue(Version.parse("5.10", true).compareWith(Version.parse("5.9", true)) > 0);
	}

	@Test
	void buildNumberAndQualifierAreRead() {
		// The trailing component splits into build number 1234 and qualifier "b", and toString
		// puts them back together.
		Version v = Version.parse("5.0.1234b", true);
		assertEquals("5.0", v.getNumber());
		assertEquals(1234, v.getBuildNumber());
		assertEquals("b", v.getQualifier());
		assertEquals("5.0.1234b", v.toString());
		// A qualified build ranks above the same build with no qualifier.
		assertTrue(v.compareTo(Version.parse("5.0.1234", true)) > 0);
	}

	@Test
	void strictParseRejectsWhatLenientReadsAsZero() {
		assertThrows(IllegalArgumentException.class, () -> Version.parse("x.1", false));
		// "x" reads as 0, so "x.1" compares equal to 0.1.0.
		assertEquals(0, Version.parse("x.1", true).compareTo(new Version("0", "1", "0")));
	}
}
