/*
 * Creates and edits Java bytecode project settings and wraps them in ProjectHandle objects.
 * Settings are built empty, from a project XML file parsed with JDOM, from a bare project element,
 * from command-line arguments, or from a headless configuration map. The map may fall back to a
 * baseline model's settings. On the argument and headless paths, explicit classpath, pom-root and
 * switch values override what a project file holds. Interactive creation and editing run wizard or
 * settings dialogs whose page list buildPanels assembles from the project type. The mode field
 * carries the last selected settings page from one editSettings call to the next.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.assemblies.seaview.S101Publisher;
import com.miretra.assemblies.seaview.headless.ConfigEntry;
import com.miretra.assemblies.seaview.headless.HeadlessArgumentBase;
import com.miretra.assemblies.seaview.headless.HeadlessContext;
import com.miretra.assemblies.seaview.headless.HeadlessOp;
import com.miretra.brands.Branding;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.BaselineModel;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.ProjectFactory;
import com.miretra.seaview.ProjectHandle;
import com.miretra.seaview.browser.windowlets.codemap.CodemapPanel;
import com.miretra.util.NamedStringList;
import com.miretra.util.ResourceBundles;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.io.PropertyOverrides;
import com.miretra.widgets.actions.ActionGroup;
import com.miretra.widgets.actions.HelpHandler;
import com.miretra.widgets.helper.SettingsHelper;
import com.miretra.widgets.wizard.FinishPage;
import com.miretra.widgets.settings.SettingsDialog;
import com.miretra.widgets.wizard.WizardDialog;
import com.miretra.widgets.wizard.WizardPage;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuBar;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class JProjectFactory
	extends HeadlessArgumentBase
	implements ProjectFactory {


	final JLanguagePack languagePack;

	/**
	 * mode is the index of the settings page selected when the dialog last closed. It starts at 0,
	 * the first page.
	 */
	private int mode = 0;

	/**
	 * GeneratePublishScriptAction reads its action label from this bundle.
	 */
	ResourceBundle resources = ResourceBundles.load(this.getClass(), "JProjectFactory");

	public JProjectFactory(JLanguagePack languagePack) {
		this.languagePack = languagePack;
	}

	@Override
	public ModelSettings newModelSettings() {
		return new BytecodeProjectSettings(languagePack);
	}

	@Override
	public ModelSettings loadModelSettings(File file) {

		// Parse and I/O failures reach the caller as IllegalArgumentException from readDocument.
		Document doc = readDocument(file);
		Element projectElement = doc.getRootElement();

		return new BytecodeProjectSettings(languagePack, projectElement, file);

	}

	/** Reads a project file; a failure becomes an IllegalArgumentException with the cause's text. */
	private static Document readDocument(File file) {
		try {
			return new SAXBuilder().build(file);
		} catch (Exception ex) {
			// The original exception is not attached as a cause; only its toString text is kept,
			// after the "[ERROR] " prefix.
			throw new IllegalArgumentException("[ERROR] " + ex);
		}
	}

	@Override
	public ProjectHandle loadHandle(File file) {
		return new ProjectHandle(languagePack, file, loadModelSettings(file));
	}

	@Override
	public ProjectHandle handleFromElement(Element projectElement) {
		BytecodeProjectSettings settings = new BytecodeProjectSettings(languagePack, projectElement, null);
		// A handle built from an element has no backing file, so both the handle and its settings
		// receive null.
		return new ProjectHandle(languagePack, null, settings);
	}

	@Override
	public ProjectHandle createHandleFromArgs(ArgList args) {
		return parseArgs(0, args);
	}

	@Override
	public boolean acceptsArgs(int argOffset, ArgList args) {
		// The factory accepts the arguments when either switch is present, matching the usage rule
		// that one of the two is mandatory.
		return args.lookup("project") != null || args.lookup("classes")
									 != null;
	}

	@Override
	public ProjectHandle parseArgs(int argOffset, ArgList args) {

		File file = null;

		// standard project specification with the identity of a file...
		String projectFilePath = args.lookup("project");

		if (projectFilePath != null) {

			file = new File(projectFilePath);

		}

		Element projectElement = null;
		BytecodeProjectSettings settings;

		// if somebody points at a project file -project=xxx, use that

		boolean needToCreateProject = false;

		if (file != null) {
			// With a project file, settings start from its contents. Without one, they start empty
			// and a classpath must come from -classes.
			Document doc = readDocument(file);
			projectElement = doc.getRootElement();
			settings = new BytecodeProjectSettings(languagePack, projectElement, file);
		} else {
			settings = new BytecodeProjectSettings(languagePack);
			needToCreateProject = true;
		}

		// the classpath, which may override the projects
		String newClasspathValue = args.get(
				"classes", needToCreateProject);

		// When -classes is given, it replaces the classpath read from the project file. It is
		// parsed with no base directory.
		if (newClasspathValue != null)
			settings.setClasspath(
					Classpath.parse(newClasspathValue,
									   (File) null));

		// These three switches are applied whether or not they are present, so their absence also
		// overrides the project file. Without -overview, detail mode is on; without -externals,
		// externals are hidden; without -needstocompile, that display is off.
		if (args.isSet("overview"))
			settings.setDetailMode(false);
		else
			settings.setDetailMode(true);

		if (args.isSet("externals"))
			settings.setHideExternals(false);
		else
			settings.setHideExternals(true);
		
		if (args.isSet("needstocompile"))
			settings.setShowNeedsToCompile(true);
		else
			settings.setShowNeedsToCompile(false);

		return new ProjectHandle(languagePack, file, settings);

	}

	@Override
	public String[] getUsageLines() {

		// The project-file extension shown is the first entry of the brand's extension list.
		return new String[] {
				"Identifies the project settings to be processed. There are a number of ways to do this:",
				"             ",
				"Setting either -project OR -classes is MANDATORY. Where both are set, -classes will override",
				"the classpath settings in the project file:",
				"a)  -project=<project-file>  must point at an existing "
				+ Branding.getBrand().getAppName()
				+ " project",
				"                             file (*."
				+ Branding.getBrand().getProjectExtn()[0]
				+ ") created with the client",
				"b)  -classes=<classpath>     to point directly at the jars (or ",
				"                             classpath directories); if specified this will override project file setting",
				"           ",
				"You may optionally also specify the following additional switch(es):",
				"    -overview                [OPTIONAL] to reduce memory usage (at the cost of",
				"                             reduced granularity of the data); if specified this will override project file setting",
				"    -externals               [OPTIONAL] by default externals are hidden, to show external",
				"                             specify this parameter; if specified this will override project file setting"};

	}

	@Override
	public String[] getExampleLines() {
		// The examples use Windows-style paths, with a semicolon separating the jars in -classes.
		return new String[] {
				"java " + S101Publisher.class.getName() + " c:\\"
				+ Branding.getBrand().getDefaultRepository()
				+ " MyProject -project=c:\\myproject.java."
				+ Branding.getBrand().getProjectExtn()[0]
				+ " -label=4.1.2",

				"java " + S101Publisher.class.getName() + " c:\\"
				+ Branding.getBrand().getDefaultRepository()
				+ " MyProject -classes=c:\\myjar1.jar;c:\\myjar2.jar -label=4.1.2"
		};

	}

	/**
	 * Used when the headless map has no project entry. It copies the baseline model's settings
	 * under the context handle's language pack, then applies the CLASSES and POM_ROOT values. Any
	 * failure, including a failed cast or a missing baseline, is rethrown as
	 * IllegalArgumentException with an "[ERROR] " prefix.
	 */
	private BytecodeProjectSettings loadFromHeadlessMap(HashMap headlessMap,
			HeadlessContext context) {
		try {

			BaselineModel model = findBaseline(headlessMap, context);
			
			BytecodeProjectSettings settings = new BytecodeProjectSettings(
					(JLanguagePack) context.getHandle()
							.getLanguagePack(),
					(BytecodeProjectSettings) model.getSettings());

			String classPath = readArgument(headlessMap, HeadlessOp.CLASSES, true);

			if (classPath != null) {
				// The literal token const(THIS_FILE) becomes the config file's absolute path. For
				// example, with config /work/run.xml, "const(THIS_FILE)/../lib" becomes
				// "/work/run.xml/../lib".
				classPath = classPath.replace(
						"const(THIS_FILE)", context.getConfigFile()
								.getAbsolutePath());
				settings.setClasspath(
						Classpath
								.parse(classPath, (File) null));
			}
			
			String pomRoot = readArgument(headlessMap, HeadlessOp.POM_ROOT, true);

			if (pomRoot != null) {
				pomRoot = pomRoot.replace(
						"const(THIS_FILE)", context.getConfigFile()
								.getAbsolutePath());
				// A pom root switches the project to Maven, records it as the root file, and
				// appends it to the pom-root list.
				settings.setProjectType(JProjectType.MAVEN.type());				
				settings.setRootFile(pomRoot);
				settings.getPomRootFiles().add(new File(pomRoot));
			}
			
			return settings;

		} catch (Exception ex) {
			throw new IllegalArgumentException("[ERROR] " + ex);
		}		
	}
	
	@Override
	public ProjectHandle createHandleFromMap(Object o, HashMap headlessMap) {

		// The first argument must be a HeadlessContext, or the cast throws.
		HeadlessContext context = (HeadlessContext) o;

		ConfigEntry projectEntry = (ConfigEntry) (headlessMap.get(HeadlessOp.PROJECT));
		// A system-property value for the project replaces the map's project entry entirely.
		String projectEntryFromProperty = PropertyOverrides.get(HeadlessOp.PROJECT);
		if (projectEntryFromProperty != null) {
			projectEntry = new ConfigEntry(
					HeadlessOp.PROJECT, projectEntryFromProperty);
		}

		File file = null;

		BytecodeProjectSettings settings;

		// Without any project entry, settings come from the baseline. The overview, externals,
		// needstocompile and injected-dependency handling below is then skipped.
		if (projectEntry == null) {
			settings = loadFromHeadlessMap(headlessMap, context);
		} else {

			// standard project specification with the identity of a file...

			if (projectEntry.value != null) {
				file = new File(projectEntry.value.replace("const(THIS_FILE)",
						context.getConfigFile().getAbsolutePath()));
			}

			Element projectElement = null;

			// if somebody points at a project file -project=xxx, use that
			
			boolean needToCreateProject = false;

			if (file != null) {
				Document doc = readDocument(file);
				projectElement = doc.getRootElement();
				settings = new BytecodeProjectSettings(languagePack, projectElement, file);
			} else {
				settings = new BytecodeProjectSettings(languagePack);
				needToCreateProject = true;
			}

			// A pom root defines the project by itself, so it lifts the requirement for an
			// explicit classpath.
			String pomRootVal = projectEntry.getElementValue(HeadlessOp.POM_ROOT);

			if (pomRootVal != null) {

				pomRootVal = pomRootVal.replace(
						"const(THIS_FILE)", context.getConfigFile()
								.getAbsolutePath());

				settings.setRootFile(pomRootVal);
				settings.getPomRootFiles().add(new File(pomRootVal));
				
				settings.setProjectType(JProjectType.MAVEN.type());
				
				needToCreateProject = false;
			}
			
			String showPomsVal = projectEntry.getElementValue(HeadlessOp.SHOW_POMS);
			if (showPomsVal != null) {
				// Boolean.parseBoolean yields true only for "true", ignoring case. Any other value
				// hides poms.
				settings.setShowPoms(Boolean.parseBoolean(showPomsVal));
			}
			
			String classpathVal = projectEntry.getElementValue("classpath");

			// could be overriding with a property specified value
			String classpathValFromProperty = PropertyOverrides
					.get("classpath");

			if (classpathValFromProperty != null) {
				classpathVal = classpathValFromProperty;
			}
			
			Classpath cp = null;

			if (classpathVal != null) {
				cp = Classpath.parse(classpathVal.replace(
						"const(THIS_FILE)", context.getConfigFile()
								.getAbsolutePath()), (File) null);
			} else {

				// check free form element
				List classpathEntries = new ArrayList();

				// The free-form shape is a classpath element holding classpathentry children with
				// module and path attributes. Each child must have a path attribute, or the
				// replace call throws NullPointerException.
				Element classes = projectEntry.getElements()
						.get("classpath");
				if (classes != null) {
					Element[] classpathEntry = classes
							.getChildren(
									"classpathentry")
							.toArray(new Element[] {});

					for (int i = 0; i < classpathEntry.length; i++) {
						Element element = classpathEntry[i];
						String path = element.getAttributeValue("path");
						path = path.replace("const(THIS_FILE)",
								context.getConfigFile().getAbsolutePath());
						classpathEntries.add(new NamedStringList(element
								.getAttributeValue("module"), path));
					}

				}

				// If no entries are found, cp stays null, which the checks below treat as no
				// classpath override.
				if (classpathEntries.size() > 0) {
					cp = new Classpath(classpathEntries, null, true);
				}
			}

			// the classpath, which may override the projects
			if (cp != null) {

				HeadwayLogger.info("classpath override: " + cp);
				settings.setClasspath(cp);

				// disable re-scan via the root-file unless this is a maven project
				if (!JProjectType.MAVEN.type().equals(
						settings.getProjectType()))
					if (settings.getRootFile() != null) {
						HeadwayLogger.info("disabling re-scan (via root-file): "
										+ settings.getRootFile());
						settings.clearRootFile();						
					}

			} else {
				
				// The error is raised only when there is no project file, no pom root and no
				// classpath.
				if (needToCreateProject)
					throw new IllegalArgumentException("[ERROR] classpath must be defined as an override when no value passed for " + HeadlessOp.PROJECT + ".");
			}

			// Only "true", ignoring case, turns the switch on; any other present value turns it
			// off; an absent value keeps the file's setting. For example, overview="TRUE" disables
			// detail mode, while overview="yes" enables it.
			if (projectEntry.getElementValue("overview") != null) {
				String val = projectEntry.getElementValue("overview");
				if (val != null && val.toLowerCase().equals("true")) {
					settings.setDetailMode(false);
				} else if (val != null) {
					settings.setDetailMode(true);
				}
			}

			if (projectEntry.getElementValue("externals") != null) {
				String val = projectEntry
						.getElementValue("externals");
				if (val != null && val.toLowerCase().equals("true")) {
					settings.setHideExternals(false);
				} else if (val != null) {
					settings.setHideExternals(true);
				}
			}
			
			if (projectEntry.getElementValue("needstocompile") != null) {
				String val = projectEntry
						.getElementValue("needstocompile");
				if (val != null && val.toLowerCase().equals("true")) {
					settings.setShowNeedsToCompile(true);
				} else if (val != null) {
					settings.setShowNeedsToCompile(false);
				}
			}
			
			// Unlike the switches above, an absent include-injected-dependency value resets the
			// setting to false rather than keeping the file's value.
			settings.setIncludeInjectedDependency(
				projectEntry.getElementValue("include-injected-dependency")==null?false
					:Boolean.parseBoolean(projectEntry.getElementValue("include-injected-dependency")));
		}

		return new ProjectHandle(languagePack, file, settings);

	}


	@Override
	public ProjectHandle createNewProject(Component parent, Object model) {

		final BytecodeProjectSettings proj = new BytecodeProjectSettings(languagePack);

		// The model string serves both as buildPanels' context and as the key for the user project
		// type. The value "new" puts a ProjectTypePanel first.
		final List panels = buildPanels((String) model,
				JProjectType.getUserProject(
				(String) model).type(),
				proj);

		TransformationsHelper extraPanel = null;
		
		// allow for addendum panel
		if (extraPanel != null)
			panels.add(extraPanel);

		final WizardDialog dlg = new WizardDialog(
				parent, panels, true);

		// only if it's the first panel...
		if (panels.get(0) instanceof ProjectTypePanel)
			((ProjectTypePanel) panels.get(0))
					.getChangeSupport().addPropertyChangeListener(dlg);

		dlg.setTitle("New local project");
		dlg.setPreferences(languagePack.getBrowserController().getApplication().getPreferences());
		dlg.setInsets(0, 30);
		// The wizard edits proj in place. On cancel, the method returns null and no handle is
		// created.
		dlg.showFor(proj);

		if (!dlg.isCancelled()) {

			if (extraPanel != null) {

				// apply any transformation entries from the panel to the settings
				List jnts = extraPanel.editor.getModel().getTransformations();
				if (!jnts.isEmpty()) {
					proj.setTransformations(jnts);
				}

			}
			return new ProjectHandle(languagePack, null, proj);
		}

		return null;

	}

	@Override
	public void configureMenuBar(JMenuBar menubar, HelpHandler helpListener,
			ActionGroup cascadeOptions) {
	}

	@Override
	public int editSettings(ProjectHandle handle, Component parent) {

		BytecodeProjectSettings oldSettings = (BytecodeProjectSettings) handle.getSettings();

		// The dialog edits a copy, so cancelling leaves the handle's settings untouched.
		final BytecodeProjectSettings settings = new BytecodeProjectSettings(languagePack, oldSettings);

		final List panels = buildPanels("edit", settings.getProjectType(), null);

		final SettingsDialog dlg = new SettingsDialog(parent, panels);

		dlg.setTitle("Project Settings");
		dlg.setLocationRelativeTo(parent);
		dlg.setTitle("Project Properties");
		dlg.setPreferences(languagePack.getBrowserController().getApplication().getPreferences());
		// The page index follows buildPanels' order. For example, editing a Maven project gives
		// MavenRootPomPage 0, GranularityPanel 1, ExternalsPage 2, JExcludesPanel 3 and FinishPage
		// 4.
		dlg.setSelectedPage(mode);
		dlg.showFor(settings);

		// The selected page is remembered even when the dialog is cancelled.
		mode = dlg.getSelectedPage();

		if (!dlg.isCancelled()) {
			// Returns 0 when the dialog is cancelled or nothing changed, 1 when the change affects
			// the model, and 2 when the settings differ but are model-equivalent. The handle is
			// updated in both the 1 and 2 cases.
			if (!settings.equals(oldSettings)) {

				handle.setSettings(settings);

				if (!settings.isModelEquivalent((Object) oldSettings)) {
					return 1;
				} 
				return 2;
			}
		}

		return 0;

	}

	@Override
	public SettingsHelper createHelper() {
		return new TransformationsHelper();
	}

	private List<WizardPage> buildPanels(String context, String filterType, final BytecodeProjectSettings settings) {

		List panels = new ArrayList();

		// For a new project, the type chooser comes first and the filter widens to ALL, so every
		// source page is listed.
		if (context.equals("new")) {

			panels.add(new ProjectTypePanel(JProjectType
					.getUserProject(filterType)));

			// allows all project types to be creatable
			filterType = JProjectType.ALL.type();
		}

		if (filterType != null) {							

			// The settings record the filter type when given. editSettings passes null, so editing
			// leaves the project type unchanged.
			if (settings != null) {
				settings.setProjectType(filterType);
			}

			if (filterType.equals(JProjectType.ECLIPSE_WORKSPACE.type())) {
				panels.add(new EclipseWorkspacePanel());
			} else if (filterType.equals(JProjectType.S101_WORKSPACE.type())) {
				panels.add(new WorkspaceLocationPanel());
			} else if (filterType.equals(JProjectType.MAVEN.type())) {				
				panels.add(new MavenRootPomPage());
			} else if (filterType.equals(JProjectType.STATIC_CLASSPATH.type())) {
				panels.add(new StaticClasspathPage());
			} else {
				// ALL, and any type not matched above, gets all four source pages.
				panels.add(new EclipseWorkspacePanel());
				panels.add(new WorkspaceLocationPanel());
				panels.add(new MavenRootPomPage());
				panels.add(new StaticClasspathPage());
			}

		} else {
			// A null type offers only the static classpath page.
			panels.add(new StaticClasspathPage());
		}

		if (context.equals("new") && Branding.getBrand().isCodemapEnabled()) {
			panels.add(new CodemapPanel(languagePack));
		}

		// Every context ends with the same pages in this order, with FinishPage last.
		panels.add(new GranularityPanel());
		
		panels.add(
				new ExternalsPage());

		panels.add(new JExcludesPanel());
		
		panels.add(new FinishPage());
		return panels;

	}

	private final String publishScriptKey = "generate.publish.script.text";
}
