/*
 * Checks that CommandLine keeps words without a leading dash as nameless arguments and
 * "-name=value" words as options, both in the order given.
 */
package com.miretra.util.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CommandLineTest {

	@Test
	void headlessConfigFileIsThePositionalArgument() {
		CommandLine cl = new CommandLine(new String[] { "config.xml" });
		assertEquals(1, cl.getArgumentCount());
		// The config file has no dash, so it is stored as an argument with a null name.
		assertNull(cl.getArgument(0).name);
		assertEquals("config.xml", cl.getArgument(0).value);
		assertEquals(0, cl.getOptionCount());
	}

	@Test
	void directOperationTakesItsOptions() {
		CommandLine cl = new CommandLine(new String[] { "-op=check-xs", "-project=p.hsp" });
		// The true marks the option as required, and a missing required option throws
		// IllegalArgumentException.
		assertEquals("check-xs", cl.getValue("op", true));
		assertEquals(2, cl.getOptionCount());
		// The index is 1 because "-op" is option 0.
		assertEquals("project", cl.getOption(1).name);
		assertEquals("p.hsp", cl.getOption(1).value);
		assertThrows(IllegalArgumentException.class, () -> cl.getValue("missing", true));
	}
}
