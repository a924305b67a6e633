package com.miretra.lang.java.pomparser;

import com.miretra.lang.java.classpath.ClassPath;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.NamedStringList;
import com.miretra.util.paths.PathList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.model.Model;

/**
 * Parses a Maven project tree starting from its root pom, collecting the
 * modules, their classpath and source paths.
 *
 */
public class PomParser {

	private ClassPath classPath = null;

	private Model pomModel = null;

	private MavenModule rootModule = null;

	private PathList sourcePaths = null;
	/**
	 * Keys come from MavenModule.moduleKey. A module with a key already present replaces the
	 * earlier one.
	 */
	final Map<String, MavenModule> modulesByKey = new HashMap<String, MavenModule>();
	final Map<String, PackagingInfo> packagingByName = new HashMap<String, PackagingInfo>();

	public ClassPath getClassPath() {
		return classPath;
	}

	/**
	 * @param theClassPathMap a map to be filled in, mapping classpath entries
	 * to the named list they belong to
	 */
	public void populateClassPathMap(Map<String, NamedStringList> theClassPathMap) {
		// getModels follows HashMap order. So when an entry appears in several lists, which list
		// claims it is unspecified.
		for (PomModel model : getModels()) {
			for (NamedStringList nsl : model.getClassPathEntries(true, null)) {
				for (String ss : nsl.stringList) {
					// The first list found for an entry is kept, and later ones are ignored.
					if (theClassPathMap.get(ss) == null) {
						theClassPathMap.put(ss, nsl);
					}
				}
			}
		}
	}

	@Deprecated
	public void parse(File theRootPomFile, boolean includeTestsInClasspath) {
		parse(theRootPomFile, includeTestsInClasspath, false);
	}

	/** Whether the parse under way reads the modules of every profile (see {@link #parse(File, boolean, boolean, boolean)}). */
	private boolean includeProfiles = false;

	boolean isIncludeProfiles() {
		return includeProfiles;
	}

	/**
	 * As {@link #parse(File, boolean, boolean)}; with includeProfiles, a pom that lists no modules
	 * of its own takes those of all its profiles, not only of the one active by default.
	 */
	public void parse(File theRootPomFile, boolean includeTestsInClasspath, boolean prefixModuleKey, boolean includeProfiles) {
		this.includeProfiles = includeProfiles;
		try {
			parse(theRootPomFile, includeTestsInClasspath, prefixModuleKey);
		} finally {
			this.includeProfiles = false;
		}
	}

	/**
	 * @param  theRootPomFile the root pom
	 * @param  includeTestsInClasspath whether test class directories go on the classpath
	 * @param  prefixModuleKey whether module keys include the group id
	 */
	public void parse(File theRootPomFile, boolean includeTestsInClasspath, boolean prefixModuleKey) {
		// clear old model info if parse is called more than once, ie new pom or refresh
		modulesByKey.clear();
		// Both maps are cleared before the root module is built, because its constructor registers
		// into them.
		packagingByName.clear();

		// read the root pom; it and its modules register themselves with this parser
		pomModel = PomReader.read(theRootPomFile);
		sourcePaths = new PathList();

		HeadwayLogger.info("Pom parsing started - " + pomModel.getArtifactId() + " - [Physical location] "
				+ theRootPomFile.getAbsolutePath());
		// Building the root module recursively constructs and registers every submodule. After
		// this line, modulesByKey holds the whole tree.
		rootModule = new MavenModule(this, pomModel, theRootPomFile.getParentFile(), null, prefixModuleKey);

		List classPaths = new ArrayList();
		// getClassPathEntries also fills sourcePaths as a side effect.
		for (Map.Entry<String, MavenModule> x : modulesByKey.entrySet())
			classPaths.addAll(x.getValue().getClassPathEntries(includeTestsInClasspath, sourcePaths));

		// When no module yields an entry, getClassPath returns null, so callers must handle that.
		if (classPaths.size() > 0) {
			classPath = ClassPath.create(classPaths, (File) null);
		} else {
			classPath = null;
		}

		// Linking runs last because it resolves dependencies against the complete modulesByKey.
		linkDependencies();
	}

	private void linkDependencies() {
		int count = 0;
		for (Map.Entry<String, MavenModule> x : modulesByKey.entrySet()) {
			x.getValue().linkDependencies(this);
		}
	}

	// ==================
	// models
	// ==================
	public List<PomModel> getModels() {
		// The list is a copy, in unspecified order.
		return new ArrayList<PomModel>(modulesByKey.values());
	}

	public List<PackagingInfo> getPackagingFound() {
		return new ArrayList<PackagingInfo>(packagingByName.values());
	}

	public PomModel getS101PomModel() {
		return rootModule;
	}

	public void removeModel(PomModel model) {
	}

	public void removeModel(String modelKey) {
	}

	public PathList getSourcePathList() {
		return sourcePaths;
	}
}
