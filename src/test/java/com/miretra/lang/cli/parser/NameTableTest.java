package com.miretra.lang.cli.parser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.classpath.AssemblyEntry;
import com.miretra.lang.cli.classpath.ParserModel;
import com.miretra.util.progress.TaskMonitor;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * A .NET build without types (the lite one): the parser declares N.Shape, which uses
 * System.Object. Shape counts as defined; Object, only referenced, does not.
 */
class NameTableTest {

	@Test
	void aTypeTheParserDeclaresIsDefinedWithoutTheFullTable() throws Exception {
		ParserModel assemblies = new ParserModel() {
			public int size() {
				return 1;
			}

			public AssemblyEntry getEntry(int i) {
				return new AssemblyEntry(new File("Shapes.dll"));
			}
		};
		// what the native reader reports for Shapes.dll
		CliParserFactory reader = retriever -> new CliParser(retriever) {
			public void init(String appDir) {
			}

			public void releaseAssemblyLoader(String appDir) {
			}

			public void getClassList(String s, String key) {
				addClassName("N.Shape", null);
			}

			public void parseItCpp(String s) {
				classDefined("N.Shape", "Public;");
				classExternalReference("System.Object", "mscorlib");
			}
		};
		new NBuilder(assemblies, false, false, null, null, reader).buildModel(null, new TaskMonitor(false));

		assertTrue(ClassRef.forName("N.Shape").isDefined());
		assertFalse(ClassRef.forName("System.Object").isDefined());
	}
}
