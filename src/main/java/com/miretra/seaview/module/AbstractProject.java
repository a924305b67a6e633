/*
 * Holds the settings of one project for a model context: an option set, source paths, an optional
 * depot link, logical and physical layering systems and a restructuring system. Settings come from
 * a context, a copy of another project, or a saved XML element. The XML constructor reads the
 * child elements in document order, then applies layering settings, resolves the base folder and
 * loads any external restructuring and physical layering files. The two to-element methods write
 * them back, and on the way they rewrite the stored file paths relative to the base folder. Field
 * initializers, including the defaults from createDefaultOptions, run after the super call and
 * before any constructor body.
 */
package com.miretra.seaview.module;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.ProjectDiagram;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.PhysicalLayeringSystem;
import com.miretra.foundation.layering.runtime.RuntimeLabeler;
import com.miretra.foundation.restructuring.core.RestructureSystem;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelFactory;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.application.S101;
import com.miretra.util.paths.SourcePaths;
import com.miretra.util.io.PathUtil;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.util.properties.PropertySet;
import com.miretra.util.xml.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;

import lombok.SneakyThrows;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * A partial implementation of {@link ModelSettings}.
 *     
 */
public abstract class AbstractProject extends RuleConfig implements ModelSettings, RuleTargeted {

	/**
	 * Fresh settings have no project folder, empty layering systems and a restructure system that
	 * takes its flatten labels from the context.
	 */
	public AbstractProject(ModelContext context) {
		super(context);
		
		location = null;
		layeringSystem = new RuntimeLabeler(context);
		physicalLayeringSystem = new PhysicalLayeringSystem(context);
		restructureSystem = new RestructureSystem(context.getFlattenToEntityLabel(), context.getFlattenToLeafFolderLabel());
	}
	
	/**
	 * The option set, excludes and source paths are copied. The layering, physical layering and
	 * restructure systems and the raw restructuring element are shared by reference, so changes to
	 * them show in both projects. The copy never has a project folder and keeps XML version 3.
	 */
	public AbstractProject(AbstractProject other) {
		super(other.context);
		
		location = null;
		associate = other.associate;
		options.copyFrom(other.options);
		excludes.addAll(other.excludes);
		excludesFromXs.addAll(other.excludesFromXs);
		// Transformations are parsed again against the context's transformation rule rather than
		// reused, because each line is built from a rule.
		Rule rule = context.getTransformationRule();
		Iterator it = other.transformations.iterator();
		while (it.hasNext())
			transformations.add(new ParsedLine(rule, (ParsedLine)it.next()));
				
		restructureSystem = other.restructureSystem;
		restructuringElement = other.restructuringElement;
		layeringSystem = other.layeringSystem;
		physicalLayeringSystem = other.physicalLayeringSystem;
		sourcePaths.copyFrom(other.getSourcePaths());
	}
		
	public AbstractProject(ModelContext context, Element xml, File projectFile) {
		super(context);
		
		// A missing attribute leaves the default of 3. A non-numeric value throws
		// NumberFormatException out of the constructor.
		String xmlVersionString = xml.getAttributeValue("xml-version");
		if (xmlVersionString != null) {
			this.xmlVersion = (new Integer(xmlVersionString)).intValue();
		}
		
		// Only format versions up to 3 can be read, which matches the 3 that toSnapshotElement
		// writes.
		if (this.getXMLVersion()>3) {
			throw new RuntimeException(
				"Cannot open this project as your build is too old and the XML format is incompatible. Please upgrade your application.");
		}		
		
		String attribute = xml.getAttributeValue("associate");
		if (attribute != null)
			associate = (DepotProxy)ModelFactory.fromOptionString(attribute);

		
		// The folder is only kept when the project file exists as a regular file.
		// loadRestructuring and loadPhysicalLayering fall back to it for relative file names.
		location = projectFile != null && projectFile.isFile() ? projectFile.getParentFile() : null;
		layeringSystem = new RuntimeLabeler(context);
		physicalLayeringSystem = new PhysicalLayeringSystem(context);
		restructureSystem = new RestructureSystem(context.getFlattenToEntityLabel(), context.getFlattenToLeafFolderLabel());
			
		// Children are handled in document order, so a later element can only see options read
		// before it. If a "sourcepaths" element comes before the property holding "relative-to",
		// it is resolved with a null base folder.
		Iterator content = xml.getChildren().iterator();
		while (content.hasNext()) {
			Element child = (Element)content.next();
			
			if ("sourcepaths".equals(child.getName())) {								
				sourcePaths.read(child, PathUtil.resolve(getRelativeTo(), projectFile));
			} else if ("property".equals(child.getName())) {
				readProperty(child);												
			
			} else if ("option".equals(child.getName())) {
				// "option" and "property" elements are read in the same way.
				readProperty(child);
			} else if ("excludes".equals(child.getName())) {
				loadExcludes(child);
			} else if ("excludes-from-xs".equals(child.getName())) {
				loadExcludesFromXs(child);
			} else if ("transformations".equals(child.getName())) {
				loadTransformations(child);
			} else if ("restructuring".equals(child.getName())) {
				// Inline restructuring is ignored when the options already name an external
				// restructuring file. Without the codemap feature the element is kept as raw XML
				// so it can be written back unchanged.
				if (getRestructuringSystemFile() == null) {											
					if (Branding.getBrand().isCodemapEnabled()) {
						restructureSystem = new RestructureSystem(child, context.getFlattenToEntityLabel(), context.getFlattenToLeafFolderLabel());
					} else {
						restructuringElement = child;
					}
					
				}
			} else if ("grid-set".equals(child.getName())) {
				// Settings are applied before reading. readLayering may then replace the system
				// because of its separator, and the call after the loop covers that replacement.
				applyLayeringSettings();
				readLayering(child);
				
			} else if ("physical-grid-set".equals(child.getName())) {
				// An inline physical grid set is skipped when an external physical layering file
				// is configured, because loadPhysicalLayering reads that file below.
				if (getPhysicalLayeringSystemFile() == null) {									
					applyLayeringSettings();
					readPhysicalLayering(child);					
				}

			}
		}
		
		applyLayeringSettings();		
		
		// This turns "relative-to" into an absolute path, which the external file lookups below
		// resolve against.
		makeRelative(projectFile);		
		
		loadRestructuring();
		
		loadPhysicalLayering();
		
		// The legacy display mode on the context is driven by the saved "show-as-module" option,
		// which defaults to false.
		context.setLegacyMode(options.getBoolean("show-as-module", false));
		
		// The kept element still belongs to the parsed document. Detaching it lets
		// toRestructuringsElement return it to be added under a new parent, which JDOM only allows
		// for parentless elements.
		if (restructuringElement != null) {
			if (restructuringElement.getParentElement() != null) {
				restructuringElement.detach();
			}
		}
	}			
	
	/**
	 * Both systems get the same settings object from the context's layering source.
	 */
	protected void applyLayeringSettings() {
		layeringSystem.applySettings(context.getLayeringSource().getLayeringSettings());
		physicalLayeringSystem.applySettings(context.getLayeringSource().getLayeringSettings());		
	}
		
	/**
	 * A missing option is written in as true, so it is stored in the options and appears when the
	 * settings are saved.
	 */
	@Override
	public boolean resolveNameClashes() {
		if (options.get("resolve-name-clashes") == null)
			options.set("resolve-name-clashes", true);

		return options.getBoolean("resolve-name-clashes", true);
	}

	@Override
	public int getActionSetMod() {
		// As with the other defaulted options, a missing value is stored as 1 before being read.
		if (options.get("action-set-mod") == null)
			options.set("action-set-mod", 1);

		return options.getInt("action-set-mod", 1);
	}
	
	/** Implements {@link ModelSettings}. */
	@Override
	public boolean getPublishArchitectureArtifacts() {
		if (this.options.get(RuleConfig.publishArtifactsKey) == null)
			options.set(publishArtifactsKey, true);

		return options.getBoolean(publishArtifactsKey, true);
	}	
	
	/** Implements {@link ModelSettings}. */
	@Override
	public ProjectDiagram getProjectDiagram() {
		return context.getDefaultBuilder().getProjectDiagram();
	}
	
	/** Last read XML version, 3 by default. */
	private int xmlVersion = 3;
	
	/**
	 * @return the version of XML settings read from file, or 3.
	 */
	@Override
	public int getXMLVersion() {
		return xmlVersion;		
	}
	
	/** Creates the default, overridable properties. */
	protected PropertySet createDefaultOptions() {
		// Each project gets its own set. This runs from a field initializer, before the
		// constructor body of this class or any subclass.
		PropertySet options = new PropertySet();
		options.set("resolve-name-clashes", true);
		options.set("action-set-mod", 1);

		options.set(RuleConfig.publishArtifactsKey, true);
		return options;
	}	
	
	public final boolean getBoolean(String name) {
		// A missing option reads as false.
		return options.getBoolean(name, false);
	}

	public final void setBoolean(String name, boolean value) {
		options.set(name, value);
	}
	
	@Override
	public boolean isShowAsModule() { return getBoolean("show-as-module"); }
	
	@Override
	public void setShowAsModule(boolean show) { setBoolean("show-as-module", show); }

	public void setRelativeTo(String path) {
		options.set("relative-to", path);
	}

	public String getRelativeTo() {
		return options.getString("relative-to");
	}

	
	public void setPhysicalLayeringFile(String layeringFilePath, boolean reload) {
		// With a base folder the path is stored relative to it. Otherwise it is stored as given. A
		// null path leaves the option unchanged.
		if (getRelativeTo()!=null && layeringFilePath!=null) 
			options.set("physical-layering-system-file", PathUtil.relativize(new File(getRelativeTo()), new File(layeringFilePath)));
		else if (layeringFilePath!=null) 
			options.set("physical-layering-system-file", layeringFilePath);
		
		// Reloading starts from an empty system. If the file is missing or fails to load, the
		// system stays empty.
		if (reload) {
			physicalLayeringSystem = new PhysicalLayeringSystem(context);
			loadPhysicalLayering();			
		}
	}
	
	@Override
	public String getPhysicalLayeringSystemFile() {				
		// The path is resolved in three steps. With no base folder, an option that names an
		// existing file is returned as it is. A missing option makes new File(null) throw, and the
		// catch moves on.
		try {
			if (getRelativeTo()==null && (new File(options.getString("physical-layering-system-file"))).exists()) {
				String spec = options.getString("physical-layering-system-file");
				if (spec != null && spec.length() > 0)
					return spec;
			}
		} catch (Exception e) {

		}		
		try {
			// With a base folder, the option is resolved under it as a canonical path whether or
			// not the file exists. For example, base "/w/p" and option "grids/a.xml" give
			// "/w/p/grids/a.xml".
			if (getRelativeTo()!=null) {
				return (new File(getRelativeTo(), options.getString("physical-layering-system-file"))).getCanonicalPath();
			}
		} catch (Exception e) {

		}			
		// This is the fallback: the raw option if it is non-empty, otherwise null.
		String spec = options.getString("physical-layering-system-file");
		if (spec != null && spec.length() > 0) 
			return spec;
		else return null;
	}
	
	private void loadPhysicalLayering() {
		if (getPhysicalLayeringSystemFile() != null) {
			try {
				File actionsFile = new File(getPhysicalLayeringSystemFile());
				// A path that does not exist as given is tried against the project folder. With no
				// folder, the File constructor uses the name alone.
				if (!actionsFile.exists()) {
					actionsFile = new File(location, getPhysicalLayeringSystemFile());
				}
				if (actionsFile.exists()) {
					SAXBuilder xmlBuilder = new SAXBuilder();
					// External entities are turned off before the layering file is parsed.
					xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document doc = xmlBuilder.build(actionsFile);
					Element physicalGridsetRoot = doc.getRootElement();
					readPhysicalLayering(physicalGridsetRoot);
				}
			} catch (Exception e) {
				HeadwayLogger.warning("Failed to load spec file within project " + getPhysicalLayeringSystemFile());
				HeadwayLogger.warning("REASON: " + e.getMessage());
			}
		}
	}
	
	public void setRestructuringFile(String restructuringFilePath, boolean reload) {
		if (getRelativeTo()!=null && restructuringFilePath!=null) 
			options.set("restructuring-system-file", PathUtil.relativize(new File(getRelativeTo()), new File(restructuringFilePath)));
		else if (restructuringFilePath!=null) 
			options.set("restructuring-system-file", restructuringFilePath);
		
		if (reload) {
			restructureSystem = new RestructureSystem(context.getFlattenToEntityLabel(), context.getFlattenToLeafFolderLabel());
			loadRestructuring();			
		}
	}
	
	/**
	 * This resolves in the same three steps as getPhysicalLayeringSystemFile, using the
	 * "restructuring-system-file" option.
	 */
	@Override
	public String getRestructuringSystemFile() {				
		try {
			if (getRelativeTo()==null && (new File(options.getString("restructuring-system-file"))).exists()) {
				String spec = options.getString("restructuring-system-file");
				if (spec != null && spec.length() > 0)
					return spec;
			}
		} catch (Exception e) {

		}		
		try {
			if (getRelativeTo()!=null) {
				return (new File(getRelativeTo(), options.getString("restructuring-system-file"))).getCanonicalPath();
			}
		} catch (Exception e) {

		}			
		String spec = options.getString("restructuring-system-file");
		if (spec != null && spec.length() > 0) 
			return spec;
		else return null;
	}
	
	private void loadRestructuring() {
		// External restructuring files are only loaded when the brand enables codemaps. Otherwise
		// the system keeps what the constructor set.
		if (Branding.getBrand().isCodemapEnabled()) {
			if (getRestructuringSystemFile() != null) {
				try {
					File actionsFile = new File(getRestructuringSystemFile());
					if (!actionsFile.exists()) {
						actionsFile = new File(location, getRestructuringSystemFile());
					}
					if (actionsFile.exists()) {
						SAXBuilder xmlBuilder = new SAXBuilder();
						xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						Document doc = xmlBuilder.build(actionsFile);
						Element actionsRoot = doc.getRootElement();
						// A loaded file replaces the whole system. This constructor takes no
						// flatten labels from the context.
						restructureSystem = new RestructureSystem(actionsRoot);
					}
				} catch (Exception e) {
					HeadwayLogger.warning("Failed to load actions file within project " + getRestructuringSystemFile());
					HeadwayLogger.warning("REASON: " + e.getMessage());
				}
			}			
		}
	}
		
	/**
	 * Raw restructuring XML, kept only when the brand has no codemap support.
	 * toRestructuringsElement returns it in place of the system.
	 */
	private Element restructuringElement = null;

	protected final PropertySet options = createDefaultOptions();

	/**
	 * This is the folder of the project file, set only by the XML constructor, and null otherwise.
	 */
	protected final File location;
	protected SourcePaths sourcePaths = new SourcePaths();
		
	/** A link to the depot location, if any. */
	private DepotProxy associate;
	
	protected LayeringSystem layeringSystem;
	
	protected LayeringSystem physicalLayeringSystem;
	
	private RestructureSystem restructureSystem;
	
	@Override
	public final SourcePaths getSourcePaths() {
		return sourcePaths;
	}
	
	@Override
	public final void setSourcePaths(SourcePaths sourcePaths) {
		this.sourcePaths = sourcePaths;
	}
	
	/**
	 * Both attributes must be present, or the element is ignored. Values are stored as strings and
	 * parsed by the typed getters.
	 */
	protected void readProperty(Element element) {
		String name = element.getAttributeValue("name");
		if (name != null) {
			String value = element.getAttributeValue("value");
			if (value != null) {
				options.set(name, value);
			}
		}
	}
	
	/** Reads a grid set, starting a new layering system when the separator differs. */
	protected final void readLayering(Element element) {
		String separator = element.getAttributeValue("sep");
		// Only a single-character separator that differs from the current one starts a new
		// labeler, which drops any grid sets read before. For example, current '.' and sep="/"
		// give a fresh system, while a missing or two-character sep reads into the existing one.
		if (separator != null && separator.length() == 1 && separator.charAt(0) != layeringSystem.getSeparator()) {
			layeringSystem = new RuntimeLabeler(context);
		}
		layeringSystem.read(element);
	}
	
	/** Reads a physical grid set, starting a new layering system when the separator differs. */
	protected final void readPhysicalLayering(Element element) {
		// The same separator rule applies to the physical layering system.
		String separator = element.getAttributeValue("sep");
		if (separator != null && separator.length() == 1 && separator.charAt(0) != physicalLayeringSystem.getSeparator()) {
			physicalLayeringSystem = new PhysicalLayeringSystem(context);
		}
		physicalLayeringSystem.read(element);
	}
	
	@Override
	final public Element toSnapshotElement(File projectFile, boolean withUnexcluded, boolean excludeExternalFiles) {
		// Building the element changes the options along the way. adjustPaths stores the file
		// options relative to the base folder, the properties are written in that form, and
		// makeRelative turns "relative-to" back into an absolute path.
		Element projectElement = new Element("settings");

		XmlUtil.setAttribute(projectElement, "language", context.getProjectName());

		if (associate != null)
			XmlUtil.setAttribute(projectElement, "associate", associate.toOptionString());

		XmlUtil.setAttribute(projectElement, "version", S101.getVersion().toString());
		XmlUtil.setAttribute(projectElement, "xml-version", 3L);
		
		adjustPaths(projectFile);
		
		String[] allOptions = options.getNames();
		for (int i = 0; i < allOptions.length; i++) {			
			// With excludeExternalFiles set, the two external file options are left out of the
			// written properties.
			if (!excludeExternalFiles || 
					(!"physical-layering-system-file".equals(allOptions[i]) &&
					!"restructuring-system-file".equals(allOptions[i]))) {
				Element o = XmlUtil.addChild(projectElement, "property");
				XmlUtil.setAttribute(o, "name", allOptions[i]);
				XmlUtil.setAttribute(o, "value", options.get(allOptions[i]));
			}
		}
		
		writeExtras(projectElement, projectFile);
		
		makeRelative(projectFile);
				
		// Empty excludes, transformations and source path containers are left out of the output.
		Element excludes = buildExcludesElement();
		if (excludes.getChildren().size() > 0)
			projectElement.addContent(excludes);
		
		Element excludesFromXs = buildExcludesFromXsElement();
		if (excludesFromXs.getChildren().size() > 0)
			projectElement.addContent(excludesFromXs);
		
		Element transformations = buildTransformationsElement();
		if (transformations.getChildren().size() > 0)
			projectElement.addContent(transformations);
		
		// With an external restructuring file, nothing is added here. A call to
		// toRestructuringsElement in that case would write the file.
		if (getRestructuringSystemFile()==null) {
			Element restructurings = toRestructuringsElement(withUnexcluded);
			if (restructurings != null && restructurings.getChildren().size() > 0)
				projectElement.addContent(restructurings);
		}
		
		Element sourcePathsElement = buildSourcePathsElement();
		if (sourcePathsElement.getChildren().size() > 0)
			projectElement.addContent(sourcePathsElement);

		return projectElement;
	}
	
	protected void adjustPaths(File projectFile) {
		// The resolved file paths are captured before "relative-to" changes, because the getters
		// resolve against it.
		String physicalLayeringSystemFile = null;
		if (getRelativeTo() == null && getPhysicalLayeringSystemFile() != null)
			physicalLayeringSystemFile = getPhysicalLayeringSystemFile();
		
		String restructuringSystemFile = null;
		if (getRelativeTo() == null && getRestructuringSystemFile() != null)
			restructuringSystemFile = getRestructuringSystemFile();
		
		// With no base folder, the project file's folder becomes the default.
		if (getRelativeTo() == null && projectFile != null && projectFile.getParentFile() != null)
			setRelativeTo(projectFile.getParentFile().getAbsolutePath());		
		
		if (getRelativeTo() != null) {
			// Both file options are stored again relative to the base folder, without reloading.
			setPhysicalLayeringFile(physicalLayeringSystemFile!= null ? physicalLayeringSystemFile : getPhysicalLayeringSystemFile(), false);
			setRestructuringFile(restructuringSystemFile != null ? restructuringSystemFile : getRestructuringSystemFile(), false);
			// A base folder equal to the project folder is saved as the placeholder
			// "const(THIS_FILE)". makeRelative later passes it through PathUtil.resolve with the
			// project file.
			if (projectFile != null && projectFile.getParentFile() != null && getRelativeTo().equals(projectFile.getParentFile().getAbsolutePath()))
				setRelativeTo("const(THIS_FILE)");
		}
	}
	
	protected void makeRelative(File projectFile) {
		if (getRelativeTo() != null) {
			try {
				// "relative-to" is resolved against the project file and stored as an absolute
				// path. On failure a warning is logged and the value stays as it was.
				setRelativeTo(PathUtil.resolve(getRelativeTo(), projectFile).getAbsolutePath());
			} catch (Exception e) {
				HeadwayLogger.warning("Relative to settings projectfile: " + projectFile);
			}
		}		
	}
	
	protected abstract void writeExtras(Element projectElement, File projectFile);
	
	/** Adds the layering system, and the physical layering too unless it is kept in its own file. */
	@Override
	final public Element toProjectElement(File projectFile, boolean withUnexclu) {
		// This is the full snapshot with the external file options kept, renamed to
		// "local-project". The logical layering is always added inline.
		Element projectElement = toSnapshotElement(projectFile, withUnexclu, false);
		projectElement.setName("local-project");
		
		Element layeringElement = layeringSystem.toElement(LayeringElement.EXPORT_SAVE, S101.getVersion().toString());
		projectElement.addContent(layeringElement);

		// Physical layering is only added inline without an external file, so this call never
		// writes a physical layering file.
		if (getPhysicalLayeringSystemFile()==null) {
			toPhysicalLayeringElement(projectElement);
		}
		
		
		return projectElement;
	}
		
	final public Element buildSourcePathsElement() {
		Element paths = new Element("sourcepaths");
		// Paths are written against "relative-to". In toSnapshotElement this runs after
		// makeRelative, so the base folder is absolute then.
		sourcePaths.write(paths, getRelativeTo());

		return paths;
	}
	
	@Override
	final public void setRestructureSystem(RestructureSystem system) { this.restructureSystem = system; }
	
	@Override
	final public RestructureSystem getRestructureSystem() { return restructureSystem; }
	
	@Override
	@SneakyThrows
	final public Element toRestructuringsElement(boolean all) {
		// There are three outcomes. Without codemaps, the kept raw element is returned detached.
		// Otherwise the system's own element is returned. With an external file the result is
		// always null, and a non-empty system is written to that file, creating missing parent
		// folders. SneakyThrows rethrows I/O errors unchecked.
		if (getRestructuringSystemFile()==null) {
			if (!Branding.getBrand().isCodemapEnabled() && restructuringElement != null) {
				if (restructuringElement.getParentElement() != null)
					restructuringElement.detach();
				
				return restructuringElement;
			} else {
				return restructureSystem.toElement("restructuring", all);				
			}
		} else {
			if (restructureSystem != null && restructureSystem.size() > 0) {
				Element restructurings = restructureSystem.toElement("restructuring", false);					
				File parent = new File(getRestructuringSystemFile());					
				if (parent.getParentFile()!=null) { 
					parent.getParentFile().mkdirs();
				}
				XmlUtil.outputter.output(restructurings, new PrintWriter(parent));
			}
			return null;
		}
	}
	
	@Override
	@SneakyThrows
	final public void toPhysicalLayeringElement(Element projectElement) {		
		// An empty physical system writes nothing. Otherwise it goes inline or to its external
		// file, creating parent folders as needed.
		if (physicalLayeringSystem.size() > 0) {
			Element layeringElement = physicalLayeringSystem.toElement(	LayeringElement.EXPORT_SAVE, S101.getVersion().toString());
			if (getPhysicalLayeringSystemFile() == null) {
				projectElement.addContent(layeringElement);				
			} else {
				File parent = new File(getPhysicalLayeringSystemFile());					
				if (parent.getParentFile()!=null) { 
					parent.getParentFile().mkdirs();
				}					
				XmlUtil.outputter.output(layeringElement, new PrintWriter(parent));
			}

		}
	}
		
	@Override
	final public boolean equals(Object obj) {
		// Equal projects must be of the same class with the same options and subclass settings,
		// checked by isSameProject, and must also have equal source paths.
		if (isSameProject(obj)) {
			AbstractProject other = (AbstractProject) obj;
			return sourcePaths.equals(other.getSourcePaths());
		}
		return false;
	}
	
	public final boolean isSameProject(Object obj) {
		// Source paths take no part in this check. Only the exact class, the options and
		// equalsSettings count.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}

		AbstractProject other = (AbstractProject) obj;

		if (!optionsEqual(options, other.options)) {
			return false;
		}

		return equalsSettings(other);
	}	
	
	protected boolean optionsEqual(PropertySet options1, PropertySet options2) {
		return options1.sameAs(options2);
	}
	
	abstract protected boolean equalsSettings(AbstractProject project);
		
	/** Returns the folder of the project file, or null. */
	@Override
	public File getLocation() {
		return location;
	}
	
	/** The items excluded from XS: the metrics exclusions. */
	@Override
	public java.util.List<ParsedLine> getMetricsExclusions() {
		return getExcludesFromXs();
	}

	/** Items excluded from XS are left out of the metrics as soon as any is excluded. */
	@Override
	public boolean isExcludeFromMetrics() {
		// Any exclusion from XS also turns on exclusion from the metrics.
		return !getExcludesFromXs().isEmpty();
	}

	/** Layouts are kept per project folder; settings without a folder share the edition's. */
	@Override
	public String getLayoutKey() {
		// The absolute project folder is used when there is one. Settings without a folder fall
		// back to the language pack key.
		return location != null ? location.getAbsolutePath() : getLanguagePack().getKey();
	}

	@Override
	public String[] getFilesToArchive() {
		return null;
	}	

	/**
	 * @return the associated depot location, or null.
	 */
	@Override
	public final DepotProxy getAssociate() {
		return associate;
	}
	
	/** Set the associated depot location. */
	@Override
	public final void setAssociate(DepotProxy newAssociate) {
		this.associate = newAssociate;
	}
	
	/** Implementation for ModelSettings. */
	@Override
	public final LayeringSystem getLayeringSystem() {
		return layeringSystem;
	}
	
	/** Sets the layering system. */
	@Override
	public final void setLayeringSystem(LayeringSystem newLayeringSystem) {
		layeringSystem = newLayeringSystem;
	}
	
	@Override
	public final LayeringSystem getPhysicalLayeringSystem() {
		return physicalLayeringSystem;
	}
	
	@Override
	public final void setPhysicalLayeringSystem(LayeringSystem newPhysicalLayeringSystem) {
		physicalLayeringSystem = newPhysicalLayeringSystem;
	}
	
	@Override
	public boolean isEmptyProject() {
		return false;
	}
	
	@Override
	public String toString() {
		try {
			// toString builds the full project XML with no project file. Through toSnapshotElement
			// this can rewrite the stored file options and write an external restructuring file.
			// Any exception falls back to the default Object text.
			Element project = toProjectElement(null, false);
			
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			XmlUtil.outputter.output(new Document(project), outStream);
		
			return outStream.toString();
		} catch (Exception e) {
			return super.toString();
		}
	}
}
