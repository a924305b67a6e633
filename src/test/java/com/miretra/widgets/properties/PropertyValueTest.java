/*
 * Applies typed text to a TextProperty and an IntegerProperty and checks what each one keeps.
 */
package com.miretra.widgets.properties;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The value rules a property sheet applies when a user edits a text or number field. */
class PropertyValueTest {

	@Test
	void textIsTrimmedAndBlankReadsAsNoValue() {
		TextProperty p = new TextProperty("name");
		p.applyValue("  core  ", false);
		assertEquals("core", p.getValue());
		p.applyValue("   ", false);
		assertNull(p.getValue());
	}

	@Test
	void integerPropertyAcceptsOnlyAnIntInRange() {
		IntegerProperty p = new IntegerProperty("depth", false);
		p.applyValue("12", false);
		assertTrue(p.hasValue());
		p.applyValue("1.5", false);
		assertFalse(p.hasValue());
		// 99999999999 is above Integer.MAX_VALUE (2147483647), so it is rejected like a
		// non-integer.
		p.applyValue("99999999999", false);
		assertFalse(p.hasValue());
	}
}
