/*
 * Adapts a project's settings to JavaProjectBuilder: each setting is forwarded to the builder
 * setter it maps to. The build-done callback passes the built model, classpath and source paths to
 * the options' applySettings. The class also finds the logical parent of a graph node by its class
 * reference.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.modules.MSModel;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.util.paths.PathList;
import com.miretra.util.pattern.RuleSet;
import com.miretra.util.pattern.TransformationSet;

import java.io.File;
import java.util.List;

/**
 * The builder of a Java model as a project's settings configure it: the project type, root files,
 * class path, module model and display switches, under the names the settings use. It builds
 * through {@link JavaProjectBuilder} and hands what the build found back to the options.
 */
public class ProjectSettings extends JavaProjectBuilder {

	private boolean showProfiles;

	private RuleSet rules;

	private TransformationSet transformations;

	public ProjectSettings(final XbaseOptions options) {
		// The listener keeps the options given here, so every build of this builder reports to
		// that same options object.
		super(new BuildListener() {
			@Override
			public void buildDone(MSModel model, Classpath classpath, PathList sourcePaths) {
				options.applySettings(model, classpath, sourcePaths);
			}
		});
	}

	/** The root file (a pom or workspace) the project starts from. */
	public void setRootFile(String rootFile) {
		// Root file and source root are one builder value, so getRootFile gives back whatever was
		// set here or through setSourceRoot.
		setSourceRoot(rootFile);
	}

	public String getRootFile() {
		return getSourceRoot();
	}

	/** The pom files a Maven project is read from. */
	public void setRootFiles(List<File> rootFiles) {
		setFiles(rootFiles);
	}

	public void setExcluded(List<String> excluded) {
		setExcludes(excluded);
	}

	/** The modules whose classes are read; all when empty. */
	public void setModulesInScope(List<String> modules) {
		setIncludes(modules);
	}

	public void setDetailMode(boolean detailMode) {
		setAutoLoad(detailMode);
	}

	public void setShowExternals(boolean show) {
		// Show externals is kept as the builder's strict mode, and isShowExternals reads it back
		// from there.
		setStrictMode(show);
	}

	public boolean isShowExternals() {
		return getStrictMode();
	}

	public void setShowTestClasses(boolean show) {
		setDebug(show);
	}

	public void setShowPoms(boolean show) {
		setDedup(show);
	}

	public void setShowGroupIds(boolean show) {
		setSorted(show);
	}

	public void setShowProfiles(boolean show) {
		// Kept on this object only, not forwarded to the builder like the other switches.
		this.showProfiles = show;
	}

	public void setShowDeprecated(boolean show) {
		setUseCache(show);
	}

	public void setShowNeedsToCompile(boolean show) {
		setQuiet(show);
	}

	/** The name map rules (patterns renaming items) of the project. */
	public void setRules(RuleSet rules) {
		this.rules = rules;
	}

	public void setTransformations(TransformationSet transformations) {
		this.transformations = transformations;
	}

	/** The name map file; it names the module of the built classes. */
	public void setNameMapFile(String nameMapFile) {
		setModuleName(nameMapFile);
	}

	public void setIncludeInjectedDependency(boolean include) {
		setValidate(include);
	}

	/**
	 * The graph node of the class a node stands inside: the declaring class of a member, the
	 * enclosing class of an inner class. Null for a top-level class, a module, or when the graph
	 * does not hold that class.
	 */
	public static NodeKey getLogicalParent(NodeKey key) {
		ClassRef parent = null;
		// A member's parent is its owner class.
		if (key.data instanceof BaseNode) {
			parent = ((BaseNode) key.data).getClassRef();
		} else if (key.data instanceof ClassNode) {
			// An inner class's parent is its outer class reference.
			parent = ((ClassNode) key.data).getClassRef().getOuter();
		}
		// The lookup searches only the key's own graph, and data that is neither a member nor a
		// class leaves parent null, so null is returned.
		return parent == null ? null : (NodeKey) ClassRef.lookupNode(parent, key.graph, false);
	}

}
