/*
 * Holds the settings of a bytecode-based Java project: a classpath, POM root files, names of
 * modules in scope, an optional module model, and boolean and string options kept in the inherited
 * property set. The XML constructor reads the "classpath", "pom-root-files", "modules-in-scope"
 * and "modules" sections, and writeContent writes the same element names back. getBuilder turns
 * the current state into a configured JavaProjectBuilder, and buildDone, the BuildListener
 * callback, stores the classpath, source paths and model a build produced. setRootFile and
 * getRootFile depend on the base directory, so updatePaths sets the base directory before it
 * stores the root file again.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.assemblies.seaview.settings.ProjectSettings;
import com.miretra.brands.Branding;
import com.miretra.foundation.modules.MSModel;
import com.miretra.foundation.xb.ModelBuilder;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.lang.java.treeview.PackageTreeView;
import com.miretra.lang.java.xbase.BuildListener;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.lang.java.xbase.JavaProjectBuilder;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.SeaviewContext;
import com.miretra.util.common.Filter;
import com.miretra.util.common.FilterList;
import com.miretra.util.common.ProgressAdapter;
import com.miretra.util.files.PathSet;
import com.miretra.util.io.PathUtils;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.PropertySet;
import com.miretra.util.xml.XmlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

public class BytecodeProjectSettings extends ProjectSettings implements PackageTreeView, BuildListener {

	/**
	 * Module model read from the "modules" element or handed over by buildDone or setModel; null
	 * when none of them supplied one.
	 */
	private MSModel model;
	private Classpath classpath;
	/**
	 * Starts as an empty list, so writePomRoots has something to iterate unless a setter passes
	 * null.
	 */
	private List<File> pomRootFiles = new ArrayList<File>();
	private List<String> modulesInScope = new ArrayList<String>();
	/**
	 * Set only by the XML and copy constructors; null for settings built with the plain
	 * constructor.
	 */
	private String classpathBase = null;

	public BytecodeProjectSettings(JLanguagePack lp) {
		super(lp);
	}

	/**
	 * The classpath is copied into a new Classpath, but the model and both lists are the same
	 * objects as in src, so adding a POM root or a module name through one settings object shows
	 * in the other.
	 */
	public BytecodeProjectSettings(JLanguagePack lp, BytecodeProjectSettings src) {
		super(src);
		classpath = new Classpath(src.getClasspath());
		model = src.getModel();
		modulesInScope = src.modulesInScope;
		pomRootFiles = src.getPomRootFiles();
		classpathBase = src.classpathBase;
	}

	/**
	 * Reads settings from XML. A root element named "settings" turns force-classpath on, unless it
	 * was already on. With force-classpath on, lib entries are added with the flag argument false,
	 * and buildDone no longer replaces the classpath.
	 */
	public BytecodeProjectSettings(JLanguagePack lp, Element xml, File configFile) {
		super(lp, xml, configFile);

		if (!isForceClasspath()) {
			setForceClasspath("settings".equals(xml.getName()));
		}

		Element cpElem = XmlHelper.getRequiredChild(xml, "classpath");
		// The classpath base is the first non-null of the base directory, the "relativeto"
		// attribute and the config file's parent folder; for example, with no base directory, no
		// attribute and config /p/a.xml, the base is /p.
		if (getBaseDir() != null) {
			classpathBase = getBaseDir();
		} else {
			classpathBase = cpElem.getAttributeValue("relativeto", (String) null);
			if (classpathBase == null && configFile != null && configFile.getParentFile() != null) {
				classpathBase = configFile.getParentFile().getAbsolutePath();
			}
		}
		classpath = Classpath.createEmpty();
		File base = PathUtils.resolveDir(classpathBase, configFile);

		HashMap map = new HashMap();
		for (Iterator it = cpElem.getChildren("classpathentry").iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			String kind = XmlHelper.getRequiredAttribute(element, "kind").getValue();

			// The "module" attribute falls back to "base"; it stays null when neither is present.
			String module = element.getAttributeValue("module"); // can be checked for null
			if (module == null) {
				module = element.getAttributeValue("base");
			}

			// Kinds are compared ignoring case, and kinds other than lib and src are skipped. All
			// lib entries share one map, which is passed to resolve only after every entry has
			// been added.
			if ("lib".equalsIgnoreCase(kind)) {
				String[] paths = new String[]{XmlHelper.getRequiredAttribute(element, "path").getValue()};
				classpath.addEntries(paths, base, !isForceClasspath(), module, map);

			} else if ("src".equalsIgnoreCase(kind)) {
				sourcePaths.add(XmlHelper.getRequiredAttribute(element, "path").getValue());
			}
		}
		classpath.resolve(base, map);
		// Copies the option onto the classpath, so the classpath follows the value just read from
		// XML.
		classpath.parseArchiveInArchive = isParseArchiveInArchive();

		// POM roots are optional: any exception while reading this section, such as from a
		// required child or attribute, is only logged at info level, and files read before it are
		// kept.
		try {
			Element fe = XmlHelper.getRequiredChild(xml, "pom-root-files");
			for (Iterator it = fe.getChildren("pom").iterator(); it.hasNext();) {
				Element pomE = (Element) it.next();
				String pathOfPom = XmlHelper.getRequiredAttribute(pomE, "path").getValue();
				if (pathOfPom != null) {
					if (pomRootFiles == null) {
						pomRootFiles = new ArrayList<File>();
					}
					// Without a base directory the path is used as written, so a relative path
					// resolves against the process working directory. With one, the path is joined
					// to the resolved base; base /ws and path app/pom.xml give /ws/app/pom.xml.
					if (getBaseDir() == null) {
						pomRootFiles.add(new File(pathOfPom));
					} else {
						File _base = PathUtils.resolveDir(getBaseDir(), configFile);
						if (_base != null) {
							File file = new File(_base, pathOfPom);
							pomRootFiles.add(file);
						} else {
							pomRootFiles.add(new File(pathOfPom));
						}
					}
				}
			}
		} catch (Exception ex) {
			HeadwayLogger.info("Root file configuration not found. " + ex.getMessage());
			if (pomRootFiles == null) {
				pomRootFiles = new ArrayList<File>();
			}
		}

		// Same pattern as the POM roots: one name per "module" element, and an error is logged
		// while names read before it are kept.
		try {
			Element modulesInScopeElement = XmlHelper.getRequiredChild(xml, "modules-in-scope");
			for (Iterator it = modulesInScopeElement.getChildren("module").iterator(); it.hasNext();) {
				Element scopeEl = (Element) it.next(); // contains module name.
				String moduleName = XmlHelper.getRequiredAttribute(scopeEl, "name").getValue();
				if (modulesInScope == null) {
					modulesInScope = new ArrayList<String>();
				}
				modulesInScope.add(moduleName);
			}
		} catch (Exception ex) {
			HeadwayLogger.info("Modules in scope not found. " + ex.getMessage());
			if (modulesInScope == null) {
				modulesInScope = new ArrayList<String>();
			}
		}

		// The model is optional: without a "modules" element it stays null, and construction
		// errors are only logged.
		try {
			model = null;
			Element modulesElem = xml.getChild("modules");
			if (modulesElem != null) {
				model = new MSModel(modulesElem);
			}
		} catch (Exception ex) {
			HeadwayLogger.info("Modules not found. " + ex.getMessage());
		}

	}

	/**
	 * When the language pack's settings host has global "java-settings" options, they supply the
	 * defaults. Otherwise fixed values are used. Either way project-type always gets a value,
	 * static classpath when unset, while root-file and the name-map option are copied only when
	 * the global options hold them.
	 */
	@Override
	protected PropertySet createDefaults() {
		PropertySet props = super.createDefaults();
		props.set("project-excluded", null);

		// grab the global one if it exists
		Options gtOptions = null;
		if (languagePack instanceof JLanguagePack && ((JLanguagePack) languagePack).hasSettingsHost()
				&& ((JLanguagePack) languagePack).getSettingsHost().getSettings() != null) {
			gtOptions = ((JLanguagePack) languagePack).getSettingsHost().getSettings().getOptions();
		}

		if (gtOptions == null || gtOptions.getOptions("java-settings") == null) {
			props.set("force-classpath", false);
			props.set("show-needs-to-compile", false);
			props.set("hide-externals", true);
			props.set("parse-archive-in-archive", false);
			props.set("include-injected-dependency", false);
			props.set("hide-deprecated", false);
			props.set("detail-mode", true);
			props.set("project-type", JProjectType.STATIC_CLASSPATH.type());
		} else {
			Options options = gtOptions.getOptions("java-settings");
			props.set("show-needs-to-compile", options.getBoolean("show-needs-to-compile", false));
			props.set("hide-externals", options.getBoolean("hide-externals", true));
			props.set("parse-archive-in-archive", options.getBoolean("parse-archive-in-archive", false));
			props.set("include-injected-dependency", options.getBoolean("include-injected-dependency", false));
			props.set("hide-deprecated", options.getBoolean("hide-deprecated", false));
			props.set("force-classpath", options.getBoolean("force-classpath", false));
			props.set("detail-mode", options.getBoolean("detail-mode", true));
			String type = options.getString("project-type");
			if (type != null) {
				props.set("project-type", type);
			} else {
				props.set("project-type", JProjectType.STATIC_CLASSPATH.type());
			}
			String root = options.getString("root-file");
			if (root != null) {
				props.set("root-file", root);
			}
			if (options.get(Branding.getBrand().getNameMapOptionName()) != null) {
				props.set(Branding.getBrand().getNameMapOptionName(), options.get(Branding.getBrand().getNameMapOptionName()));
			}

		}

		return props;
	}

	/**
	 * Writes the flavor, the classpath as lib entries, the POM roots, the model element when there
	 * is one, and the modules in scope. The names match what the XML constructor reads back.
	 */
	@Override
	protected void writeContent(Element xml, File configFile) {
		// flavor
		XmlHelper.setAttribute(xml, "flavor", "j2se");

		// classpath
		writeClasspath(XmlHelper.addChild(xml, "classpath"),
				getClasspath(), "lib", configFile);

		writePomRoots(XmlHelper.addChild(xml, "pom-root-files"), configFile);

		if (model != null) {
			xml.addContent(model.toElement());
		}

		writeModulesInScope(XmlHelper.addChild(xml, "modules-in-scope"));
	}

	/**
	 * Writes one "module" element with a "name" attribute per entry, in list order.
	 */
	public void writeModulesInScope(Element xml) {
		for (String ms : modulesInScope) {
			Element pomE = XmlHelper.addChild(xml, "module");
			XmlHelper.setAttribute(pomE, "name", ms);
		}
	}

	/**
	 * Each path is stored relative to the resolved base directory when that resolves, and as an
	 * absolute path otherwise; both forms are normalized.
	 */
	public void writePomRoots(Element xml, File configFile) {
		File base = PathUtils.resolveDir(getBaseDir(), configFile);
		List<File> files = getPomRootFiles();
		for (File f : files) {
			String path = base != null ? PathUtils.relativize(base, f) : f.getAbsolutePath();
			Element pomE = XmlHelper.addChild(xml, "pom");
			XmlHelper.setAttribute(pomE, "path", PathUtils.normalize(path));
		}
	}

	/**
	 * The root file is captured first when there is no base directory, because once the base is
	 * set getRootFile resolves the stored value against it instead of returning it as stored.
	 * After the base becomes absolute, setRootFile stores the root relative to it, and
	 * super.updatePaths runs again with the new base.
	 */
	@Override
	protected void updatePaths(File configFile) {
		String rootFile = null;
		if (getBaseDir() == null && getRootFile() != null) {
			rootFile = getRootFile(); // Store this as we will need to reset it later
		}
		super.updatePaths(configFile);
		if (configFile != null) {
			File base = PathUtils.resolveDir(getBaseDir(), configFile);
			if (base != null) {
				setBaseDir(base.getAbsolutePath());
			}
			setRootFile(rootFile != null ? rootFile : getRootFile());
			super.updatePaths(configFile);
		}
		if (getBaseDir() != null) {
			setBaseDir(PathUtils.normalize(getBaseDir()));
		}
		if (getRootFile() != null) {
			setRootFile(PathUtils.normalize(getRootFile()));
		}
	}

	public List<File> getPomRootFiles() {
		return pomRootFiles;
	}

	public void setPomRootFiles(List<File> pomRootFiles) {
		this.pomRootFiles = pomRootFiles;
	}

	public List<String> getModulesInScope() {
		return modulesInScope;
	}

	public void setModulesInScope(List<String> moduleNames) {
		this.modulesInScope = moduleNames;
	}

	public void setModel(MSModel model) {
		this.model = model;
	}

	public MSModel getModel() {
		return model;
	}

	/**
	 * When a file is given, the classpath is first resolved against the base directory with a
	 * fresh map. Each entry gets the given kind and a normalized path. The "module" attribute is
	 * written only when the entry has a module, which is the attribute the constructor reads
	 * first.
	 */
	private void writeClasspath(Element parent, Classpath classpath, String kind, File file) {
		if (file != null) {
			HashMap map = new HashMap();
			classpath.resolve(PathUtils.resolveDir(getBaseDir(), file), map);
		}
		for (int i = 0; i < classpath.size(); i++) {
			ClasspathEntry entry = classpath.getEntry(i);
			Element child = XmlHelper.addChild(parent, "classpathentry");
			XmlHelper.setAttribute(child, "kind", kind);
			String path = PathUtils.normalize(entry.getPath());
			XmlHelper.setAttribute(child, "path", path);

			if (entry.getModule() != null) {
				XmlHelper.setAttribute(child, "module", entry.getModule());
			}
		}
	}

	/**
	 * When the name-map option names an existing regular file, returns that path paired with
	 * "namemap.txt" in place of the superclass list.
	 */
	@Override
	public String[] getFilesToArchive() {
		if (getNameMapFile() != null) {
			File f = new File(getNameMapFile());
			if (f.exists() && f.isFile()) {
				return new String[]{getNameMapFile(), "namemap.txt"};
			}
		}
		return super.getFilesToArchive();
	}

	/**
	 * Never returns null; when the field is unset, the empty classpath returned is not stored, so
	 * changes made to it are not kept.
	 */
	public Classpath getClasspath() {
		return classpath == null ? Classpath.createEmpty() : classpath;
	}

	/**
	 * The argument must not be null, since its flag is set at once. Copying the flag keeps the new
	 * classpath in line with the parse-archive-in-archive option.
	 */
	public void setClasspath(Classpath classpath) {
		this.classpath = classpath;
		this.classpath.parseArchiveInArchive = isParseArchiveInArchive();
	}

	/**
	 * Each getter supplies its own fallback for an absent property. These fallbacks match
	 * createDefaults for the options it sets. show-test-classes, show-poms and show-groupids are
	 * not set there and depend only on these fallbacks.
	 */
	public boolean isDetailMode() {
		return properties.getBoolean("detail-mode", true);
	}

	public void setDetailMode(boolean detail) {
		properties.set("detail-mode", detail);
	}

	public void setForceClasspath(boolean force) {
		properties.set("force-classpath", force);
	}

	public boolean isForceClasspath() {
		return properties.getBoolean("force-classpath", false);
	}

	public boolean isHideExternals() {
		return properties.getBoolean("hide-externals", true);
	}

	public boolean isShowTestClasses() {
		return properties.getBoolean("show-test-classes", false);
	}

	public void setShowTestClasses(boolean show) {
		properties.set("show-test-classes", show);
	}

	public boolean isShowPoms() {
		return properties.getBoolean("show-poms", true);
	}

	public void setShowPoms(boolean show) {
		properties.set("show-poms", show);
	}

	public boolean isShowGroupIds() {
		return properties.getBoolean("show-groupids", false);
	}

	public void setShowGroupIds(boolean show) {
		properties.set("show-groupids", show);
	}

	public boolean isHideDeprecated() {
		return properties.getBoolean("hide-deprecated", false);
	}

	/**
	 * The value is stored as hide-externals unchanged, so true hides externals.
	 */
	public void setHideExternals(boolean shown) {
		properties.set("hide-externals", shown);
	}

	public boolean isShowNeedsToCompile() {
		return properties.getBoolean("show-needs-to-compile", false);
	}

	public boolean isIncludeInjectedDependency() {
		return properties.getBoolean("include-injected-dependency", false);
	}

	public void setIncludeInjectedDependency(boolean inc) {
		properties.set("include-injected-dependency", inc);
	}

	public void setShowNeedsToCompile(boolean shown) {
		properties.set("show-needs-to-compile", shown);
	}

	/**
	 * setRootFile ignores null, so this is the way to drop a stored root file.
	 */
	public void clearRootFile() {
		properties.remove("root-file");
	}

	/**
	 * Null is ignored. With a base directory the path is stored relativized against it, and
	 * getRootFile joins it back onto the base; without one it is stored as given.
	 */
	public void setRootFile(String rootFile) {

		// Stores the path as relative to the workspace if possible.
		if (getBaseDir() != null && rootFile != null) {
			File wf = new File(getBaseDir());
			File rf = new File(rootFile);
			properties.set("root-file", PathUtils.relativize(wf, rf));
		} else if (rootFile != null) {
			properties.set("root-file", rootFile);
		}
	}

	/**
	 * Without a base directory, the stored value is returned if it names an existing file; new
	 * File on a null value throws, and the exception is caught. With a base directory, returns the
	 * canonical path of the base joined with the stored value, so base /ws and app/s.hsw give
	 * /ws/app/s.hsw. Otherwise returns the raw stored value, possibly null.
	 */
	public String getRootFile() {

		// Defaults to null
		try {
			// Return relative to current working dir
			if (getBaseDir() == null) {
				File f = new File(properties.getString("root-file"));
				if (f.exists()) { // Older settings store the absolute path of the root file
					return properties.getString("root-file");
				}
			}
		} catch (Exception ex) {
			/** continue */
		}
		try {
			// Return relative to workspace dir
			if (getBaseDir() != null) {
				return new File(getBaseDir(), properties.getString("root-file")).getCanonicalPath();
			}
		} catch (Exception ex) {
			/** continue */
		}
		return (String) properties.get("root-file");
	}

	/**
	 * Reads and then clears the option, so only the first caller sees the list. "a,b" gives [a,
	 * b], and null or empty gives null.
	 */
	@Deprecated
	public List<String> takeProjectExcluded() {
		String str = properties.getString("project-excluded");

		properties.set("project-excluded", null); // clear it

		if (str != null && str.length() != 0) {
			return Arrays.asList(str.split(","));
		}
		return null;
	}

	public String getNameMapFile() {
		return properties.getString(Branding.getBrand().getNameMapOptionName());
	}

	public void setProjectType(String type) {
		properties.set("project-type", type);
	}

	public String getProjectType() {
		return (String) properties.get("project-type");
	}

	public boolean isParseArchiveInArchive() {
		return properties.getBoolean("parse-archive-in-archive", false);
	}

	/**
	 * Keeps the flag on the current classpath and the property in step; setClasspath copies the
	 * property onto classpaths set later.
	 */
	public void setParseArchiveInArchive(boolean b) {
		if (classpath != null) {
			classpath.parseArchiveInArchive = b;
		}
		properties.set("parse-archive-in-archive", b);
	}

	/**
	 * A built classpath replaces the stored one only while force-classpath is off, so a classpath
	 * forced from XML survives builds. Each null argument leaves its value unchanged.
	 */
	@Override
	public void buildDone(MSModel model, Classpath cp, com.miretra.util.paths.PathList helper) {
		if (!isForceClasspath() && cp != null) {
			classpath = cp;
		}
		if (helper != null) {
			sourcePaths = helper;
		}
		if (model != null) {
			this.model = model;
		}
	}

	/**
	 * The classpath is passed only when forcing, or when the project type is not Maven; this needs
	 * a non-null project type. takeProjectExcluded consumes the exclusions, so a second builder
	 * gets none. Several options go to setters with other names, and hide-externals and
	 * hide-deprecated are negated on the way.
	 */
	@Override
	public ModelBuilder getBuilder() {

		JavaProjectBuilder builder = new JavaProjectBuilder(this);
		builder.setProjectType(getProjectType());
		builder.setSourceRoot(getRootFile());
		builder.setFiles(getPomRootFiles());
		builder.setExcludes(takeProjectExcluded());
		if (isForceClasspath() || !getProjectType().equals(JProjectType.MAVEN.type())) {
			builder.setClasspath(getClasspath());
		}
		builder.setModel(getModel());
		builder.setIncludes(getModulesInScope());
		builder.setAutoLoad(isDetailMode());
		builder.setStrictMode(!isHideExternals());
		builder.setDebug(isShowTestClasses());
		builder.setDedup(isShowPoms());
		builder.setSorted(isShowGroupIds());
		builder.setUseCache(!isHideDeprecated());
		builder.setQuiet(isShowNeedsToCompile());

		// filters
		builder.setFilter(new FilterList(getFilters()));

		// progress
		builder.setProgress(new ProgressAdapter(progress));
		builder.setModuleName(getNameMapFile());
		builder.setValidate(isIncludeInjectedDependency());
		// grab the loaded properties from it.
		if (JProjectType.S101_WORKSPACE.type().equals(builder.getProjectType()) && builder.getSourceRoot() != null) {
			try {
				SeaviewContext mgr = SeaviewContext.getInstance();
				BytecodeProjectSettings settings = (BytecodeProjectSettings) mgr.getSettingsLoader().load(new File(builder.getSourceRoot()));
				setClasspath(new Classpath(settings.getClasspath()));
				setModel(settings.getModel());
				builder.setClasspath(getClasspath());
				builder.setModel(getModel());
			} catch (Exception ex) {
				HeadwayLogger.logStackTrace(ex);
			}
		}
		return builder;
	}

	/**
	 * Returns the inherited list itself, not a copy.
	 */
	private List<Filter> getFilters() {
		return this.filters; // all of it
	}

	/**
	 * Equivalent only when detail mode, hide externals, hide deprecated, classpath, modules in
	 * scope and excludes all agree; other options, POM roots and the model are not compared. Null
	 * or other settings types are never equivalent.
	 */
	@Override
	protected boolean isEquivalent(ProjectSettings test) {
		if (test != null && test instanceof BytecodeProjectSettings) {
			BytecodeProjectSettings proj = (BytecodeProjectSettings) test;

			return (isDetailMode() == proj.isDetailMode()) &&
					(isHideExternals() == proj.isHideExternals()) &&
					(isHideDeprecated() == proj.isHideDeprecated()) &&
					(getClasspath().equals(proj.getClasspath())) &&
					(getModulesInScope().equals(proj.getModulesInScope())) &&
					(getExcludes().equals(test.getExcludes()));
		}
		return false;
	}

	/**
	 * A static-classpath project with no classpath, or one equal to an empty classpath, counts as
	 * empty unless the model has modules. For example, an empty classpath with a two-module model
	 * gives false. Other project types defer to the superclass.
	 */
	@Override
	public boolean isEmptyProject() {
		if (JProjectType.STATIC_CLASSPATH.type().equals(getProjectType())) {
			if ((classpath == null || classpath.equals(Classpath.createEmpty()))) {
				if (model != null && model.getModules().size() > 0) {
					return false;
				}
				return true;
			}
		}
		return super.isEmptyProject();

	}
}
