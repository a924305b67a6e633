/*
 * Runs S101Report as a separate java process, using the current JVM's java binary and classpath
 * with user.home set to the temporary folder, and checks its combined output. Without arguments it
 * must exit with status 1 and print its usage. Given an empty classes folder and an output folder,
 * it must exit 0 and log the summary file it writes.
 */
package com.miretra.assemblies.seaview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The batch report run as a user runs it, in its own JVM: its usage, and the lines it prints once
 * file logging has started, reach the console.
 */
class S101ReportTest {

	@TempDir
	Path dir;

	@Test
	void printsItsUsageOnTheConsole() throws Exception {
		String out = run(1);
		assertTrue(out.contains("\nproject-spec    Identifies the project settings to be processed."), out);
		assertTrue(out.contains("\n" + " ".repeat(20) + "-name                    project name\n"), out);
		// "[C@" is how Java prints a char array through Object.toString, so its absence shows the
		// usage text was printed as characters.
		assertFalse(out.contains("[C@"), out);
	}

	@Test
	void printsTheFileItWritesOnTheConsole() throws Exception {
		Files.createDirectory(dir.resolve("classes"));
		String out = run(0, "-classes=" + dir.resolve("classes"), "-outdir=" + dir.resolve("report"));
		assertTrue(out.contains("INFO  - Writing " + dir.resolve("report").resolve("untitled-summary.html")), out);
	}

	/** Runs S101Report with the arguments and a home in the test folder; gives its console output. */
	private String run(int status, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"), S101Report.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, and the output is read to the end before
		// waitFor, so the child never blocks on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(status, p.waitFor(), out);
		return out;
	}
}
