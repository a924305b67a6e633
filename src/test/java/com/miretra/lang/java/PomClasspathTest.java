package com.miretra.lang.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miretra.lang.java.pomparser.Packaging;
import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.lang.java.pomparser.PomModule;
import com.miretra.lang.java.pomparser.PomParser;

import java.nio.file.Files;
import java.nio.file.Path;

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
		String parent = "<parent><groupId>g</groupId><artifactId>root</artifactId><version>1.0</version></parent>";
		Files.writeString(dir.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId>"
			+ "<artifactId>root</artifactId><version>1.0</version><packaging>pom</packaging>"
			+ "<modules><module>app</module><module>lib</module></modules></project>");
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
		PomModule app = root.getModules().get(0);
		PomModule lib = root.getModules().get(1);
		assertEquals("lib", app.getDependencies().get(0).getModule().getModuleName());
		assertEquals(dir.resolve("app/target/classes").toFile().getCanonicalPath(),
			new java.io.File(app.getOutputDirectory()).getCanonicalPath());
		assertNull(lib.getOutputDirectory());
		assertEquals(1, parser.getClassPath().size());
	}
}
