package com.miretra.assemblies.seaview.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.xb.XbReader;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.progress.SimpleProgressJob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Java project job, headless: the pack the application loads opens a project over a folder of
 * class files and builds its model; the project and its model are saved and read back.
 */
class JavaProjectTest {

	@TempDir
	Path dir;

	private Object packBefore;

	/** Other tests put a bare pack in the application's place: each test here has the pack loaded anew. */
	@BeforeEach
	void loadThePackAnew() throws Exception {
		packBefore = packField().get(null);
		packField().set(null, null);
	}

	@AfterEach
	void restoreThePack() throws Exception {
		packField().set(null, packBefore);
	}

	private static Field packField() throws Exception {
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		return f;
	}

	/** A folder of class files: p.a.A calls p.b.B, and p.b.C stands alone. */
	private File classes() throws Exception {
		Path src = dir.resolve("src");
		Files.createDirectories(src);
		Files.writeString(src.resolve("A.java"), "package p.a; public class A { int f() { return new p.b.B().g(); } }");
		Files.writeString(src.resolve("B.java"), "package p.b; public class B { public int g() { return 1; } }");
		Files.writeString(src.resolve("C.java"), "package p.b; class C { }");
		File out = dir.resolve("app/classes").toFile();
		out.mkdirs();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
				src.resolve("A.java").toString(), src.resolve("B.java").toString(), src.resolve("C.java").toString()));
		return out;
	}

	private static LocalProject open(ModelContext pack, File classes) {
		return pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes.getPath() }));
	}

	@Test
	void aProjectOverClassFilesGivesItsPackagesClassesAndDependencies() throws Exception {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		assertInstanceOf(JLanguagePackSwingStudio5.class, pack);
		LocalProject project = open(pack, classes());
		project.new LoadModelTask().execute();

		HiViewContext view = pack.getViewRoots()[0].getFactory().create(project.getCurrentModel(), null,
				new SimpleProgressJob("view", false, true), null);
		// the module (named after the folder holding the classes) holds the packages, they the classes
		assertTrue(view.lookupPath("app.p.a").isContainer());
		assertNotNull(find(find(view.root, "p.a"), "p.a.A"));
		assertNotNull(find(find(view.root, "p.b"), "p.b.B"));
		assertNotNull(find(find(view.root, "p.b"), "p.b.C"));

		boolean aUsesB = false;
		for (NodeKey from : view.buildGraph(null, false).getNodes())
			for (Edge e : from.edgeList(0))
				aUsesB |= from.element.getQualifiedName(false).startsWith("p.a.A")
						&& e.to.element.getQualifiedName(false).startsWith("p.b.B");
		assertTrue(aUsesB, "p.a.A depends on p.b.B");
	}

	@Test
	void aSavedProjectReopensWithItsClasspathAndItsModelFileReadsBack() throws Exception {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		File classes = classes();
		LocalProject project = open(pack, classes);
		File file = dir.resolve("projects/app.hsp").toFile();
		project.setFile(file);
		project.save();

		LocalProject reopened = pack.getProjectLoader().loadProject(file);
		JavaProjectSettings settings = (JavaProjectSettings) reopened.getSettings();
		assertArrayEquals(((JavaProjectSettings) project.getSettings()).getClasspath().getPaths(),
				settings.getClasspath().getPaths());
		assertEquals(classes.getAbsoluteFile(), new File(settings.getClasspath().getPaths()[0]).getAbsoluteFile());

		// the model, written with the pack's model-file binding, reads back node for node
		reopened.new LoadModelTask().execute();
		XbSettings model = reopened.getCurrentModel();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pack.getXbConfig().createWriter().write(model, out, new SimpleProgressJob("write", false, true));
		XbReader reader = pack.getXbConfig().createReader();
		reader.setBuilder(settings.getBuilder());
		XbSettings read = reader.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(model.graph.getNodes().size(), read.graph.getNodes().size());
		assertEquals(edges(model), edges(read));
	}

	/** The node of that qualified name at or below the given one, or null. */
	private static HiViewObject find(HiViewObject node, String qualifiedName) {
		if (node == null || qualifiedName.equals(node.getQualifiedName(false)))
			return node;
		for (HiViewObject child : node.getChildren()) {
			HiViewObject found = find(child, qualifiedName);
			if (found != null)
				return found;
		}
		return null;
	}

	private static int edges(XbSettings model) {
		int n = 0;
		for (NodeKey node : model.graph.getNodes())
			n += node.edgeList(0).size();
		return n;
	}
}
