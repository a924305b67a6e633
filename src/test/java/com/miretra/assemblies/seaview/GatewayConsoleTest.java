/*
 * Builds a real local repository with one project and one snapshot, then checks that
 * GatewayConsole reads it back. Four small classes are compiled with the system Java compiler and
 * loaded into a model through the language pack's project loader. A file repository is then
 * created with depot "demo" and snapshot "1.0", and the model and builder settings are written
 * into the snapshot. The console opens the repository by URL and selects the project. It then
 * builds benchmarks whose node names are compared after sorting, first per class and then per
 * package once setDicer("package") is called.
 */
package com.miretra.assemblies.seaview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.Depot;
import com.miretra.seaview.FileRepository;
import com.miretra.seaview.LanguagePack;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Snapshot;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.progress.SimpleProgressMonitor;
import com.miretra.util.xml.XmlUtil;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import javax.tools.ToolProvider;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository console on a local repository holding one snapshot of a small model: package p,
 * where A uses B, and package q, where C uses D. The snapshot is written the way the (licensed)
 * publisher writes one; the console itself needs no licence.
 */
class GatewayConsoleTest {

	@TempDir
	Path dir;

	@Test
	void listsTheProjectAndItsSnapshotAndLoadsTheGraphCutByTheDicer() throws Exception {
		String[][] classes = { { "p", "A", "B b;" }, { "p", "B", "" }, { "q", "C", "D d;" }, { "q", "D", "" } };
		// The compiler arguments are "-d", the output folder, then one source file per class,
		// hence the two extra slots; args[1] is reused below as the project's classes folder.
		String[] args = new String[classes.length + 2];
		args[0] = "-d";
		args[1] = dir.resolve("classes").toString();
		for (int i = 0; i < classes.length; i++) {
			Path f = dir.resolve(classes[i][1] + ".java");
			Files.writeString(f, "package " + classes[i][0] + "; public class " + classes[i][1] + " { " + classes[i][2] + " }");
			args[i + 2] = f.toString();
		}
		// The system compiler returns 0 only when every source compiles, so the model below is
		// known to hold all four classes.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));

		LanguagePack pack = ProductInfo.getLanguagePack();
		LocalProject project = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + args[1] }));
		XbSettings model = (XbSettings) project.new LoadJob().execute();
		FileRepository repo = FileRepository.create(pack, dir.resolve("repo").toFile(), new Element("xs-configuration"));
		Depot depot = repo.createDepot("demo");
		Snapshot snapshot = repo.addSnapshot(depot, "1.0", new Date());
		repo.save();
		// The model goes into the snapshot node's stream and the builder settings into its
		// settings.hsx entry; try-with-resources closes both streams before the console opens the
		// repository.
		try (OutputStream out = snapshot.getNode(false).getOutputStream()) {
			pack.getXbFactory().createWriter().write(model, out, new SimpleProgressMonitor("write", false, false));
		}
		try (OutputStream out = snapshot.getEntry("settings.hsx").getOutputStream()) {
			XmlUtil.outputter.output(new Document(project.getBuilderSettings().toSnapshotElement(null, false, true)), out);
		}

		GatewayConsole console = new GatewayConsole();
		console.openRepository(dir.resolve("repo").toUri().toURL());
		assertArrayEquals(new String[] { "demo" }, console.listProjects());
		console.selectProject("demo");
		assertArrayEquals(new String[] { "1.0" }, console.listSnapshots());
		assertEquals("[p.A, p.B, q.C, q.D]", names(console.createBenchmark().getNodes()));
		console.setDicer("package");
		assertEquals("[p, q]", names(console.createBenchmark().getNodes()));
	}

	/**
	 * The names are sorted so the comparison does not depend on the order createBenchmark returns
	 * nodes in; nodes q.C, p.A, q.D, p.B give "[p.A, p.B, q.C, q.D]".
	 */
	private static String names(NodeKey[] nodes) {
		String[] names = new String[nodes.length];
		for (int i = 0; i < nodes.length; i++)
			names[i] = nodes[i].getName();
		Arrays.sort(names);
		return Arrays.toString(names);
	}
}
