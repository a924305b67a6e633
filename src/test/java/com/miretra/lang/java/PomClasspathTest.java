/*
 * Writes Maven POM files into a temporary folder and checks two paths through them. PomParser
 * reads an aggregator POM with two modules, resolves one module's dependency to the other, and
 * gives an output directory and a classpath entry only for the module whose target/classes exists.
 * JavaProjectBuilder, given a single root POM and an empty POM list, still finds the compiled
 * class under target/classes.
 */
package com.miretra.lang.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.xb.XBase;
import com.miretra.lang.java.pomparser.Packaging;
import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.lang.java.pomparser.PomModule;
import com.miretra.lang.java.pomparser.PomParser;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.lang.java.xbase.JavaProjectBuilder;
import com.miretra.lang.java.xbase.ModuleNode;
import com.miretra.util.progress.TaskMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Maven build of two modules, one depending on the other and only one built: the POM parse gives
 * the module tree, the dependency and a classpath of what was built.
 */
class PomClasspathTest {

	@TempDir
	Path dir;

	@Test
	void modulesDependenciesAndBuiltOutput() throws Exception {
		// Both module POMs inherit group and version from the root through this parent element.
		String parent = "<parent><groupId>g</groupId><artifactId>root</artifactId><version>1.0</version></parent>";
		Files.writeString(dir.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId>"
			+ "<artifactId>root</artifactId><version>1.0</version><packaging>pom</packaging>"
			+ "<modules><module>app</module><module>lib</module></modules></project>");
		// Only app has a build output folder; lib's is never created.
		Files.createDirectories(dir.resolve("app/target/classes"));
		Files.writeString(dir.resolve("app/pom.xml"), "<project><modelVersion>4.0.0</modelVersion>" + parent
			+ "<artifactId>app</artifactId><dependencies><dependency><groupId>g</groupId><artifactId>lib</artifactId>"
			+ "<version>1.0</version></dependency></dependencies></project>");
		Files.createDirectories(dir.resolve("lib"));
		Files.writeString(dir.resolve("lib/pom.xml"), "<project><modelVersion>4.0.0</modelVersion>" + parent
			+ "<artifactId>lib</artifactId></project>");

		PomParser parser = new PomParser();
		parser.parse(dir.resolve("pom.xml").toFile(), false, false);
		PomModel root = parser.getS101PomModel();

		assertEquals(Packaging.POM, root.getPackaging());
		assertEquals(2, root.getModules().size());
		// Modules come back in the order the root lists them.
		PomModule app = root.getModules().get(0);
		PomModule lib = root.getModules().get(1);
		// The dependency on artifact lib is tied to the lib module of the same build.
		assertEquals("lib", app.getDependencies().get(0).getModule().getModuleName());
		// Compared as canonical paths, so the form in which the parser writes the folder does not
		// matter.
		assertEquals(dir.resolve("app/target/classes").toFile().getCanonicalPath(),
			new java.io.File(app.getOutputDirectory()).getCanonicalPath());
		assertNull(lib.getOutputDirectory());
		// Only app's output folder makes it onto the classpath.
		assertEquals(1, parser.getClassPath().size());
	}

	@Test
	void mavenProjectFromItsRootPomWithNoPomList() throws Exception {
		Files.writeString(dir.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId>"
			+ "<artifactId>app</artifactId><version>1.0</version></project>");
		Path src = Files.createDirectories(dir.resolve("src/main/java/p"));
		Files.writeString(src.resolve("A.java"), "package p; public class A {}");
		// The class is compiled into target/classes, the standard Maven output folder next to the
		// POM.
		Path out = Files.createDirectories(dir.resolve("target/classes"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(),
			src.resolve("A.java").toString()));

		JavaProjectBuilder builder = new JavaProjectBuilder(null);
		builder.setProjectType(JProjectType.MAVEN.type());
		// The root POM file itself is the source root.
		builder.setSourceRoot(dir.resolve("pom.xml").toString());
		builder.setFiles(new ArrayList<>()); // as a project file with a root POM and no POM list gives it
		XBase model = builder.build(new XBase(new Graph(), builder), new TaskMonitor(false));

		// A ModuleNode whose class ref is p/A proves the class was read; the ref is checked for
		// null before its name is read.
		assertTrue(model.graph.getVertices().stream().anyMatch(v -> v.data instanceof ModuleNode
			&& ((ModuleNode) v.data).getClassRef() != null && ((ModuleNode) v.data).getClassRef().getClassName().equals("p/A")));
	}
}
