/*
 * Points a classpath at a jar that does not exist and runs the usual open, read and close sequence
 * while a stub logger records warnings. The read must end with no class entries and with a warning
 * that names the file and says it was not found.
 */
package com.miretra.lang.java;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.classpath.ClasspathReader;
import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A classpath entry that names nothing on disk is reported, and reading it yields no classes
 * instead of failing the build.
 */
class MissingClasspathEntryTest {

	@TempDir
	File dir;

	@Test
	void missingEntryIsReported() throws Exception {
		List<String> warnings = new ArrayList<>();
		Logger saved = HeadwayLogger.logger;
		// The proxy keeps the message of each one-argument warn call; boolean methods answer false
		// and all others null.
		HeadwayLogger.logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class },
			(proxy, method, args) -> {
				if (method.getName().equals("warn") && args != null && args.length == 1) {
					warnings.add(String.valueOf(args[0]));
				}
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			});
		try {
			File missing = new File(dir, "gone.jar");
			Classpath classpath = Classpath.parse(missing.getPath(), null);
			ClasspathReader reader = new ClasspathReader(classpath.get(0), classpath.settings);
			reader.open();
			reader.read(null);
			reader.close();

			assertTrue(reader.getClassEntries().isEmpty());
			assertTrue(warnings.stream().anyMatch(w -> w.contains("not found") && w.contains("gone.jar")), warnings.toString());
		} finally {
			// The shared logger is put back even when an assertion fails.
			HeadwayLogger.logger = saved;
		}
	}
}
