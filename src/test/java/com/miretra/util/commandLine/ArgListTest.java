/*
 * ArgList sorts the words it is given. A word with a dash and "=value" is an option, a word with a
 * dash and no value is a flag, and anything else is a parameter. A repeated option reads as its
 * later value, and toString joins the words back with single spaces.
 */
package com.miretra.util.commandLine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArgListTest {

	@Test
	void guiArgumentsGiveModeFlagsAndProjectPath() {
		ArgList args = new ArgList(new String[] { "-mode=rules", "-backdoor", "/p/app.java.hsp", "-mode=actions" });
		assertTrue(args.hasOption("mode"));
		// "-mode" is given twice, and the later value, "actions", wins.
		assertEquals("actions", args.getOption("mode"));
		assertTrue(args.hasFlag("backdoor"));
		// A flag carries no value, so getOption returns null for it.
		assertNull(args.getOption("backdoor"));
		assertFalse(args.hasOption("licensedirectory"));
		assertEquals(1, args.getParameterCount());
		assertEquals("/p/app.java.hsp", args.getParameter(0).value);
		// get(0) is still the first word given, so every word is kept in order, including the
		// repeated option.
		assertEquals("mode", args.get(0).option);
	}

	@Test
	void requiredValueMustBeGiven() {
		ArgList args = new ArgList(new String[] { "-classes=a.jar" });
		assertEquals("a.jar", args.getRequiredValue("classes", true));
		// get with false returns null for a missing name, while getArg with true throws
		// IllegalArgumentException.
		assertNull(args.get("project", false));
		assertThrows(IllegalArgumentException.class, () -> args.getArg("project", true));
	}

	@Test
	void printsBackTheCommandAsGiven() {
		String[] cmd = { "-label=v1", "proj", "-force" };
		assertEquals("-label=v1 proj -force", new ArgList(cmd).toString());
	}
}
