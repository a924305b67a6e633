/*
 * Checks that a headless build configuration survives a trip through an XML file. Arguments and an
 * output folder are set on a config, and a check-xs operation is prepared from it and contributes
 * its element. The config is then written to a file and loaded into a fresh HeadlessConfig, and a
 * second operation restored from that config must produce the same argument map. Each test gets
 * its own temporary folder through dir.
 */
package com.miretra.tools.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.miretra.assemblies.seaview.headless.ReportScope;
import com.miretra.util.xml.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build wizard's configuration: written from an operation's controls and read back into the
 * controls of a fresh operation.
 */
class HeadlessConfigTest {

	@TempDir
	Path dir;

	/**
	 * Collects each "argument" child's name and value, so two elements compare equal regardless of
	 * argument order; a repeated name keeps its last value. The cast is needed because JDOM 1
	 * returns a raw List.
	 */
	private static Map<String, String> arguments(Element operation) {
		Map<String, String> map = new HashMap<>();
		for (Element a : (List<Element>) operation.getChildren("argument"))
			map.put(a.getAttributeValue("name"), a.getAttributeValue("value"));
		return map;
	}

	@Test
	void aConfigWrittenByTheWizardIsReadBack() throws Exception {
		HeadlessConfig config = new HeadlessConfig();
		config.setOutputDir(dir.toFile());
		config.setArgument("repository", dir.resolve("repo").toString());
		config.setArgument("output-dir", dir.toString());
		// Overwrites the first repository value, which sets up the repeated-argument assertion
		// after loading.
		config.setArgument("repository", dir.resolve("repo2").toString());

		CheckXsOperation written = new CheckXsOperation();
		written.prepare(config);
		Element element = written.toElement();
		config.addOperation(element);
		// Snapshot of the arguments as first written, used as the expected result once the
		// operation is restored.
		Map<String, String> before = arguments(element);

		File file = dir.resolve("conf.xml").toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			XmlUtils.OUTPUTTER.output(config, out);
		}

		HeadlessConfig read = new HeadlessConfig();
		read.load(file);
		// a repeated argument is written once, with its last value
		assertEquals(dir.resolve("repo2").toString(), ((ReportScope) read.getArgumentMap().get("repository")).value);
		// Compared as a File against the folder given to setOutputDir, not as a string.
		assertEquals(dir.toFile(), read.getOutputDir());
		assertNotNull(read.getOperationMap().get("check-xs"));

		// The restored operation is prepared from the loaded config before its settings are
		// applied, the same order the wizard used.
		CheckXsOperation restored = new CheckXsOperation();
		restored.prepare(read);
		restored.loadSettings(read);
		// Whole-map equality means every argument survives, not just repository; fail-on-offenders
		// is never set here, so its "true" comes from the operation itself.
		assertEquals(before, arguments(restored.toElement()));
		assertEquals("true", before.get("fail-on-offenders"));
	}

	@Test
	void operationsPreparedBeforeTheOutputFolderIsChosenAreWritten() {
		// the wizard prepares the operations when it leaves their page; the output folder page
		// stores its folder only when the wizard finishes
		HeadlessConfig config = new HeadlessConfig();
		// No output folder is set on this config, so each operation must still build an element;
		// the title identifies which operation failed.
		for (AbstractOperation operation : new AbstractOperation[] { new CheckArchitectureOperation(), new CheckXsOperation() }) {
			operation.prepare(config);
			assertNotNull(operation.toElement(), operation.getTitle());
		}
	}
}
