/*
 * Rewrites the build section of a POM model in place so its folders can be used as paths. The
 * build folder is resolved first, to target when none is named, because the output and source
 * folders may refer to it. The output folder is then expanded and anchored at the POM's folder,
 * while the source folder is only expanded. Finally the artifact id and version are put into the
 * final name. expand only swaps the base folder and build folder expressions, and resolve expands
 * first and then anchors a relative result.
 */
package com.miretra.lang.java.pomparser;

import java.io.File;

import org.apache.maven.model.Build;
import org.apache.maven.model.Model;

/**
 * Resolves the build folders a POM names (as Maven would, for the common cases) so they can be
 * used as paths: the base folder and build folder expressions are replaced, relative folders are
 * taken against the POM's folder.
 */
final class ModelSupport {

	private ModelSupport() {
	}

	static void prepare(Model model) {
		Build build = model.getBuild();
		// Without a POM file there is no base folder to resolve against, so the model is left as
		// read.
		if (build == null || model.getPomFile() == null) {
			return;
		}
		File base = model.getPomFile().getAbsoluteFile().getParentFile();
		// The build folder is resolved with no build folder to substitute, and it is set before
		// the others use it; a POM at /p/pom.xml with no directory gives /p/target.
		String directory = resolve(build.getDirectory() == null ? "target" : build.getDirectory(), base, null);
		build.setDirectory(directory);
		if (build.getOutputDirectory() != null) {
			build.setOutputDirectory(resolve(build.getOutputDirectory(), base, directory));
		}
		if (build.getSourceDirectory() != null) {
			// Only expanded, so a relative source folder such as src/main/java stays relative.
			build.setSourceDirectory(expand(build.getSourceDirectory(), base, directory));
		}
		if (build.getFinalName() != null) {
			build.setFinalName(build.getFinalName()
				.replace("${project.artifactId}", model.getArtifactId())
				.replace("${project.version}", String.valueOf(model.getVersion())));
		}
	}

	private static String expand(String path, File base, String buildDirectory) {
		String result = path.replace("${project.basedir}", base.getPath()).replace("${basedir}", base.getPath());
		// With no build folder given, as while the build folder itself is being resolved, its
		// expression is left in the text.
		return buildDirectory == null ? result : result.replace("${project.build.directory}", buildDirectory);
	}

	private static String resolve(String path, File base, String buildDirectory) {
		File file = new File(expand(path, base, buildDirectory));
		// Example: "${basedir}/out" with base /p becomes /p/out and is kept as is, while "classes"
		// becomes /p/classes.
		return (file.isAbsolute() ? file : new File(base, file.getPath())).getPath();
	}
}
