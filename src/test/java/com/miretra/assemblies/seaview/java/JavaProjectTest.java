/*
 * Drives the Java language pack through a project's lifecycle without a user interface, with the
 * WindowletFixture.FreshPack extension registered on the class. Each test takes the pack from
 * AppFactory and opens a LocalProject over class files that WindowletFixture.classes produces in
 * the temporary folder. It then runs LoadModelTask through execute before reading getCurrentModel.
 * Views come from the pack's first view root, and names are looked up with WindowletFixture.find.
 * Tests that save write .hsp files and reopen them through the pack's project loader, so settings
 * such as classpath, transformations and project type must survive that round trip.
 */
package com.miretra.assemblies.seaview.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.xb.XbReader;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.TransformedItemsTable;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.util.Constants;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.progress.SimpleProgressJob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Java project job, headless: the pack the application loads opens a project over a folder of
 * class files and builds its model; the project and its model are saved and read back; its
 * transformations rename its classes.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class JavaProjectTest {

	@TempDir
	Path dir;

	/**
	 * Opening goes through the same argument list the command line uses: a single -classes= option
	 * names the folder of class files.
	 */
	private static LocalProject open(ModelContext pack, File classes) {
		return pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes.getPath() }));
	}

	@Test
	void aProjectOverClassFilesGivesItsPackagesClassesAndDependencies() throws Exception {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		assertInstanceOf(JLanguagePackSwingStudio5.class, pack);
		LocalProject project = open(pack, WindowletFixture.classes(dir));
		// LoadModelTask is an inner class of the project, so it is created through the project
		// instance, and the model is read only after execute returns.
		project.new LoadModelTask().execute();

		HiViewContext view = pack.getViewRoots()[0].getFactory().create(project.getCurrentModel(), null,
				new SimpleProgressJob("view", false, true), null);
		// the module (named after the folder holding the classes) holds the packages, they the classes
		assertTrue(view.lookupPath("app.p.a").isContainer());
		// find is applied twice: first to locate the package under the view root, then to locate
		// the class inside that package.
		assertNotNull(find(find(view.root, "p.a"), "p.a.A"));
		assertNotNull(find(find(view.root, "p.b"), "p.b.B"));
		assertNotNull(find(find(view.root, "p.b"), "p.b.C"));

		boolean aUsesB = false;
		// Every edge of every node is scanned. Prefix matching on qualified names also counts
		// edges from or to members nested in A or B, so any such link sets the flag.
		for (NodeKey from : view.buildGraph(null, false).getNodes())
			for (Edge e : from.edgeList(0))
				aUsesB |= from.element.getQualifiedName(false).startsWith("p.a.A")
						&& e.to.element.getQualifiedName(false).startsWith("p.b.B");
		assertTrue(aUsesB, "p.a.A depends on p.b.B");
	}

	@Test
	void aSavedProjectReopensWithItsClasspathAndItsModelFileReadsBack() throws Exception {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		File classes = WindowletFixture.classes(dir);
		LocalProject project = open(pack, classes);
		// The project file sits in a projects subfolder, away from the classes folder, so the
		// reload checks below show whether the classpath still resolves after saving elsewhere.
		File file = dir.resolve("projects/app.hsp").toFile();
		project.setFile(file);
		project.save();

		LocalProject reopened = pack.getProjectLoader().loadProject(file);
		JavaProjectSettings settings = (JavaProjectSettings) reopened.getSettings();
		assertArrayEquals(((JavaProjectSettings) project.getSettings()).getClasspath().getPaths(),
				settings.getClasspath().getPaths());
		// Comparing absolute files shows that the first stored classpath entry still names the
		// classes folder after it is reloaded from another directory.
		assertEquals(classes.getAbsoluteFile(), new File(settings.getClasspath().getPaths()[0]).getAbsoluteFile());

		// the model, written with the pack's model-file binding, reads back node for node
		reopened.new LoadModelTask().execute();
		XbSettings model = reopened.getCurrentModel();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The model is written to memory. Writer and reader come from the same XbConfig, so the
		// round trip checks the pack's own binding in both directions.
		pack.getXbConfig().createWriter().write(model, out, new SimpleProgressJob("write", false, true));
		XbReader reader = pack.getXbConfig().createReader();
		// setBuilder is called before read so that the reopened settings' builder is in place when
		// the stream is parsed.
		reader.setBuilder(settings.getBuilder());
		XbSettings read = reader.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(model.graph.getNodes().size(), read.graph.getNodes().size());
		// Edges are compared as totals, each summed by edges() over the nodes' edgeList(0).
		assertEquals(edges(model), edges(read));
	}

	@Test
	void aProjectsTransformationsRenameItsClassesWhenItLoads() throws Exception {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		LocalProject project = open(pack, WindowletFixture.classes(dir));
		// A single rule maps p.b.* to q.*, so p.b.B should become q.B and p.b.C should become q.C,
		// while p.a.A is untouched. The rule is saved and must take effect in the reopened
		// project.
		project.getSettings().setTransformations(List.of(new ParsedLine(pack.getTransformationRule(), "p.b.*", "q.*")));
		File file = dir.resolve("app.hsp").toFile();
		project.setFile(file);
		project.save();

		LocalProject reopened = pack.getProjectLoader().loadProject(file);
		reopened.new LoadModelTask().execute();
		HiViewContext view = pack.getViewRoots()[0].getFactory().create(reopened.getCurrentModel(), null,
				new SimpleProgressJob("view", false, true), null);
		assertNotNull(find(find(view.root, "q"), "q.B"));
		assertNotNull(find(find(view.root, "p.a"), "p.a.A"));
		// No p.b package remains, since every class in it was renamed.
		assertNull(find(view.root, "p.b"));

		TransformedItemsTable table = new TransformedItemsTable();
		table.loadItems(reopened.getCurrentModel());
		// countTransformed gives 2, one per renamed class, and the table holds one row per rename.
		// Row order is not fixed, so the two rows are compared as a set.
		assertEquals(2, reopened.getCurrentModel().countTransformed());
		assertEquals(Set.of("p.b.B -> q.B", "p.b.C -> q.C"), Set.of(table.getValueAt(0, 0) + " -> " + table.getValueAt(0, 1),
				table.getValueAt(1, 0) + " -> " + table.getValueAt(1, 1)));
	}

	@Test
	void aProjectsExcludePatternsLeaveTheClassesTheyMatchOutOfItsModel() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		File out = WindowletFixture.classes(dir);
		Files.writeString(dir.resolve("src/C.java"), "package p.b; class C { class I { } }");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), dir.resolve("src/C.java").toString());
		LocalProject project = open(pack, out);
		project.getSettings().getExcludes().add(new ParsedLine(pack.getExcludesFactory(), "p.b.C"));
		// modelNames reloads the model on each call, so excludes added after an earlier load take
		// effect at the next call.
		Set<String> classes = modelNames(project);
		assertTrue(classes.containsAll(Set.of("p.a.A", "p.b.B")));
		// the inner class follows its outer class out of the model
		assertFalse(classes.contains("p.b.C") || classes.contains("p.b.C$I"));
		// written under the module's name, as the Excludes page says: all but the classes of package p.b
		project.getSettings().getExcludes().add(new ParsedLine(pack.getExcludesFactory(), "!app.p.b.?"));
		// The second exclude line is added to the first, and the reload shows p.b.B kept while
		// p.a.A is dropped.
		classes = modelNames(project);
		assertTrue(classes.contains("p.b.B"));
		assertFalse(classes.contains("p.a.A"));
	}

	/**
	 * Loads the project's model afresh and collects the fully qualified name of every graph node.
	 * The set drops duplicate names.
	 */
	private static Set<String> modelNames(LocalProject project) throws Exception {
		project.new LoadModelTask().execute();
		Set<String> names = new java.util.HashSet<String>();
		for (NodeKey node : project.getCurrentModel().graph.getNodes())
			names.add(node.getFqName());
		return names;
	}

	@Test
	void aWorkspaceProjectReadsTheClassesOfItsWorkspaceSettings() throws Exception {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		LocalProject workspace = open(pack, WindowletFixture.classes(dir));
		File file = dir.resolve("workspace.hsp").toFile();
		workspace.setFile(file);
		workspace.save();
		// a project whose own classpath (an empty folder) predates its workspace's
		LocalProject project = open(pack, Files.createDirectories(dir.resolve("old")).toFile());
		JavaProjectSettings settings = (JavaProjectSettings) project.getSettings();
		settings.setProjectType(JProjectType.S101_WORKSPACE.type());
		// The root file is the saved workspace project. With the type set to S101_WORKSPACE, the
		// p.a.A check below shows the project reading the workspace's classes instead of its own.
		settings.setRootFile(file.getPath());
		assertTrue(modelNames(project).contains("p.a.A"));
	}

	@Test
	void inAnEditorModeTheProjectReadsItsClassesAndIsSaved() throws Exception {
		// The mode is global state, so its earlier value is kept and restored in finally to leave
		// other tests in their usual mode.
		String before = Constants.getMode();
		Constants.setMode("actions-rules");
		try {
			LocalProject project = open(AppFactory.getDefaultLanguagePack(), WindowletFixture.classes(dir));
			File file = dir.resolve("app.hsp").toFile();
			project.setFile(file);
			project.save();
			assertTrue(file.isFile(), "the project file is written");
			project.new LoadModelTask().execute();
			boolean classRead = false;
			for (NodeKey node : project.getCurrentModel().graph.getNodes())
				classRead |= "p.a.A".equals(node.getFqName());
			assertTrue(classRead, "the class p.a.A is read");
		} finally {
			Constants.setMode(before);
		}
	}

	/**
	 * Totals the sizes of each node's edgeList(0). A model with no nodes gives 0.
	 */
	private static int edges(XbSettings model) {
		int n = 0;
		for (NodeKey node : model.graph.getNodes())
			n += node.edgeList(0).size();
		return n;
	}
}
