/*
 * Parses one POM file with Maven's Xpp3 reader and records the file on the model, so later steps
 * such as ModelSupport.prepare can find the POM's folder.
 */
package com.miretra.lang.java.pomparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;

/**
 * Reads a POM file into a Maven model that knows its file.
 */
final class PomReader {

	private PomReader() {
	}

	/**
	 * A POM that cannot be read fails the parse with its read or syntax error.
	 */
	@SneakyThrows
	static Model read(File pomFile) {
		// try-with-resources closes the stream both on success and on failure, and SneakyThrows
		// lets the checked read and XML errors pass without a throws clause.
		try (InputStream in = new FileInputStream(pomFile)) {
			Model model = new MavenXpp3Reader().read(in);
			model.setPomFile(pomFile);
			return model;
		}
	}
}
