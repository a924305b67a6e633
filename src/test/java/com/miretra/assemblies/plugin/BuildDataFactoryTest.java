/*
 * Writes an offenders file into a JUnit temporary folder and reads it back through
 * BuildDataFactory.getInstance, checking that one item becomes one IOffender with its name,
 * metrics and old XS. A second test gives the factory an empty folder and expects empty violation
 * and offender lists rather than an error.
 */
package com.miretra.assemblies.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.navigatable.IOffender;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build output folder as the IDE plug-in reads it.
 */
class BuildDataFactoryTest {

	@TempDir
	Path folder;

	@Test
	void offendersAreReadWithTheirFatAndTangleMetrics() throws IOException {
		// The item carries Fat 7 and Tangled 3 as metric children: Fat comes back as a number, the
		// tangle as the string "3", and old-xs "2" is read as the number 2.0.
		Files.writeString(folder.resolve("offenders.xml"), "<items>"
				+ "<item name=\"a.B\" type=\"class\" xs=\"1.5\" old-xs=\"2\" size=\"40\">"
				+ "<metric name=\"Fat\" value=\"7\"/><metric name=\"Tangled\" value=\"3\"/></item>"
				+ "</items>");
		List<IOffender> offenders = BuildDataFactory.getInstance(folder.toString()).getBuildOffenders();
		assertEquals(1, offenders.size());
		IOffender o = offenders.get(0);
		assertEquals("a.B", o.getName());
		assertEquals(7, o.getFat().intValue());
		assertEquals("3", o.getTangle());
		assertEquals(2.0, o.getOldXS().doubleValue());
	}

	@Test
	void aFolderWithoutBuildOutputGivesNoData() {
		// JUnit makes a fresh empty folder for each test, so here the factory finds no output
		// files at all.
		IBuildData data = BuildDataFactory.getInstance(folder.toString());
		assertTrue(data.getBuildViolations().isEmpty());
		assertTrue(data.getBuildOffenders().isEmpty());
	}
}
