/*
 * Describes a module read from a POM and maps the general PomModule view onto its POM getters
 * through default methods. The module name is the qualified name, the jar path is the artifact
 * path and the test jar path is the test class folder. The modules are the sub-modules and the
 * dependencies are the module dependencies. Coordinates come from the Maven model, with the group
 * taken from the parent model when the POM names none.
 */
package com.miretra.lang.java.pomparser;

import com.miretra.util.NamedStringList;
import com.miretra.util.paths.PathList;

import java.io.File;
import java.util.List;

import org.apache.maven.model.Model;

/**
 * A module read from a POM file, with where its sources, classes and artifact are.
 */
public interface PomModel extends PomModule {

	/** the Maven default folders, relative to the POM's folder */
	String DEFAULT_SOURCE_DIR = "src/main/java";
	String DEFAULT_CLASS_DIR = "target/classes";
	String DEFAULT_TEST_CLASS_DIR = "target/test-classes";

	List<MavenModule> getSubModules();

	String getArtifactPath();

	File getArtifactFile();

	String getArtifactName();

	/**
	 * The group name (when module keys carry it) and artifact name.
	 */
	String getQualifiedName();

	String getGroupName();

	String getVersionName();

	String getVersionedName();

	List<PomDependency> getModuleDependencies();

	Packaging getPackagingType();

	/**
	 * The folder of compiled classes, or null when it does not exist.
	 */
	String getClassDirectory();

	String getTestClassDirectory();

	/**
	 * The POM as read.
	 */
	Model getModel();

	/**
	 * The module whose POM lists this one, or null.
	 */
	PomModel getParentModel();

	List<NamedStringList> getClassPathEntries(boolean isTestInclusive, PathList pathList);

	default String getGroupId() {
		// The POM's own group wins. Without one, the parent's getGroupId is asked, which by
		// default looks further up; null results when no model up the chain names a group.
		return getModel().getGroupId() != null || getParentModel() == null ? getModel().getGroupId()
			: getParentModel().getGroupId();
	}

	default String getArtifactId() {
		return getModel().getArtifactId();
	}

	default String getVersion() {
		return getModel().getVersion();
	}

	default String getModuleName() {
		return getQualifiedName();
	}

	default Packaging getPackaging() {
		return getPackagingType();
	}

	/**
	 * The class folder goes on the classpath only when there is no artifact (see
	 * getClassPathEntries), and so it is the output only then.
	 */
	default String getOutputDirectory() {
		// Example: a module with an artifact file gives null here, so its classes are reached only
		// through the jar path.
		return getArtifactFile() == null ? getClassDirectory() : null;
	}

	/**
	 * The path of the POM file the module was read from, or null when it was not read from a file.
	 */
	default String getBuildFile() {
		return getModel().getPomFile() == null ? null : getModel().getPomFile().getPath();
	}

	default String getJarPath() {
		return getArtifactPath();
	}

	default String getTestJarPath() {
		return getTestClassDirectory();
	}

	default List<? extends PomModule> getModules() {
		return getSubModules();
	}

	default List<PomDependency> getDependencies() {
		return getModuleDependencies();
	}
}
