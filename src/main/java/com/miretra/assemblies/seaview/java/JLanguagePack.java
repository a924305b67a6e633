/*
 * Serves the Java edition to the application. It supplies fixed names and identifiers, a project
 * loader, one package hierarchy with a codemap builder, the class and package dicers, the pattern
 * rules for excludes and transformations, the XML node binding for model files, and the layout
 * settings used when layering Java models. Most getters hand out fields built once with the pack,
 * so all callers share them; the dicer array is cloned, and the levelized map is made on the first
 * createMapNode. The application arrives through initialize from a browser controller, and the
 * pack parameters feed getValue, resolveProperty and the layout switches.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.foundation.data.DataModel;
import com.miretra.foundation.data.ResultsLoader;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ScopeResolver;
import com.miretra.foundation.hiView.View;
import com.miretra.foundation.hiView.ViewDefinition;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.ViewOptions;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.hiView.structure.ScopeRegistry;
import com.miretra.foundation.grouping.GroupAssembler;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.LayeringEnvironment;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.Matcher;
import com.miretra.foundation.layering.runtime.RuntimeLayer;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.xb.XbConfig;
import com.miretra.foundation.xb.XmlBinding;
import com.miretra.foundation.xb.XmlNodeReader;
import com.miretra.foundation.xb.XmlNodeWriter;
import com.miretra.lang.java.xbase.NodeFactory;
import com.miretra.seaview.ClientHelper;
import com.miretra.seaview.ItemPersister;
import com.miretra.seaview.ModelSettings;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.lang.java.xbase.JavaPatternHelper;
import com.miretra.lang.java.xbase.TransformationRules;
import com.miretra.util.pattern.Rule;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ProjectLoader;
import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.util.ParameterSet;
import com.miretra.widgets.actions.ActionManager;
import com.miretra.widgets.actions.ActionWindow;
import com.miretra.widgets.actions.BoundActionHandler;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuBar;

/**
 * The Java edition of the language pack: it names the edition, loads its projects through a
 * {@link JavaProjectFactory}, and holds the options of the source parse. Client editions add the
 * dialogs and the actions they serve by code.
 */
public abstract class JLanguagePack extends com.miretra.seaview.module.AbstractModule implements com.miretra.seaview.LanguagePack {

	/** The options the source of a type is parsed with when it is shown. */
	protected final ParameterSet parseOptions = new ParameterSet();

	/**
	 * Pack-wide parameters. getValue, resolveProperty and isComponentAnalysis read them, and
	 * transfer can fill a set like this one.
	 */
	private final ParameterSet parameters = new ParameterSet();

	/**
	 * Returned by getProjectLoader. When this pack is in use, a headless task's
	 * createProjectFromMap call lands here.
	 */
	private final JavaProjectFactory projectFactory = new JavaProjectFactory(this);

	/**
	 * Ties the pack to the client: the controller's application becomes the pack's application.
	 */
	public void initialize(Object controller, Object view) {
		// Any other controller, or null, fails the instanceof test and leaves the application
		// unchanged.
		if (controller instanceof BrowserController) {
			onChange(this, ((BrowserController) controller).getApplication());
		}
	}

	@Override
	protected void onAttached() {
		// Logs the application's class name, or "no application" when none is set yet.
		HeadwayLogger.info("Java language pack attached to " + (isApplicationSet() ? getApplication().getClass().getName() : "no application"));
	}

	/** The class-path folder this pack's images lie in. */
	public String getResourcePath() {
		return "/images";
	}

	/** Adds the pack's menus to the client window's menu bar. */
	public abstract void addMenus(JMenuBar menuBar, ActionManager manager, ActionWindow clientWindow);

	/** The icon of the source viewer action. */
	public abstract String getSourceIcon();

	/** The action handler serving the given action code; null when there is none. */
	public abstract BoundActionHandler getAction(String actionCode);

	/**
	 * Shows the settings of a project for editing: 0 when nothing changed, 1 when the settings
	 * changed, 2 when they changed to equivalent ones.
	 */
	public abstract int editProject(LocalProject project, Component parent);

	/** Same as {@link #getAction(String)}. */
	public BoundActionHandler lookupFactory(String key) {
		return getAction(key);
	}

	/** Whether the pack has an application whose options hold the Java defaults. */
	public boolean hasDocument() {
		return isApplicationSet();
	}

	/** The application whose options hold the Java defaults ("java-settings"). */
	public SeaviewApplication getDocument() {
		return getApplication();
	}

	@Override
	public ProjectLoader getProjectLoader() {
		return projectFactory;
	}

	@Override
	public ParameterSet getParameters() {
		return parameters;
	}

	/** The parameter of that name as text; null when it is not set. */
	@Override
	public String getValue(String name) {
		Object value = parameters.get(name);
		// A non-string value is returned by its toString. For example, Boolean.FALSE gives
		// "false", which is the value isComponentAnalysis compares against.
		return value == null ? null : value.toString();
	}

	@Override
	public String getName() {
		return "Java";
	}

	@Override
	public String getLabel() {
		return "Java";
	}

	/** The name of the language, as the repository console shows it. */
	@Override
	public String getDisplayName() {
		return getLabel();
	}

	/** Class and package dicers; the class one, the primitive graph, is the default. */
	private final com.miretra.foundation.dependency.Dicer[] dicers = { JavaDicer.CLASS, JavaDicer.PACKAGE };

	@Override
	public com.miretra.foundation.dependency.Dicer[] getDicers() {
		// Cloned so callers cannot reorder or replace the pack's own array; the elements are the
		// shared enum constants.
		return dicers.clone();
	}

	@Override
	public String getModelName() {
		return "Java";
	}

	@Override
	public String getDescription() {
		return "Java class files";
	}

	@Override
	public String getIdentifier() {
		return "java";
	}

	@Override
	public String getKey() {
		return "java";
	}

	@Override
	public String getLanguageId() {
		return "java";
	}

	@Override
	public String getProjectName() {
		return "java";
	}

	@Override
	public String getPrimaryText() {
		return getLabel();
	}

	@Override
	public String getSecondaryText() {
		return getDescription();
	}

	@Override
	public String getTitle(String applicationName) {
		// For example, an application name of Viewer gives "Viewer for Java".
		return applicationName + " for " + getLabel();
	}

	@Override
	public String getProductName() {
		return getTitle(Branding.getBrand().getAppName());
	}

	/** The version of the program, as its jar manifest names it; null when run from loose classes. */
	@Override
	public String getVersion() {
		return JLanguagePack.class.getPackage().getImplementationVersion();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public double getMemoryThreshold() {
		return getMemoryLimit();
	}

	@Override
	public void addError(Throwable e) {
		reportError(e);
	}


	/** The hierarchies this edition builds: Java classes in their packages. */
	private final ViewRoot[] viewRoots = { new ViewRoot("Packages", '.', new JavaPackageView()) };

	/** The builder of the codemap view, on which stored actions are replayed. */
	private final JavaCodemapView codemapView = new JavaCodemapView();

	/**
	 * Handed out as the scope resolver, so one registry serves every caller.
	 */
	private final ScopeRegistry scopes = new ScopeRegistry();

	/**
	 * Exclude patterns name items by their dotted names; transformations map one name to another.
	 * Both are written in the syntax the settings pages edit them in.
	 */
	private final Rule inputRule = JavaPatternHelper.getInstance();

	/**
	 * Also returned as the transformation rule, so AbstractTask.applyRestructuring builds its
	 * mapping rules in this syntax.
	 */
	private final Rule outputRule = TransformationRules.getInstance();

	/** The data of the project the pack has loaded; nothing reads it yet (see {@link DataModel}). */
	private final DataModel dataModel = new DataModel() {
	};

	/** The levelized map whose layerings {@link #createMapNode} makes; built on first use. */
	private LevelizedStructureMap levelizedMap;

	@Override
	public ViewRoot[] getViewRoots() {
		return viewRoots;
	}

	@Override
	public ViewRoot[] getBuilders() {
		return getViewRoots();
	}

	/** The view root of that name (case ignored); throws NoSuchElementException when there is none. */
	@Override
	public ViewRoot findViewRoot(String name) {
		return findView(name);
	}

	@Override
	public com.miretra.foundation.dependency.ViewBuilder getCodemapViewBuilder() {
		return codemapView;
	}

	/**
	 * The pack holds no view of its own; views belong to the loaded projects. Null tells
	 * {@link HiViewContext#buildGraph} (through createGraph) to use the context's own view.
	 */
	@Override
	public View defaultView() {
		return null;
	}

	/** One definition per view root, in the same order. */
	@Override
	public ViewDefinition[] getViewDefinitions() {
		// Each entry is a fresh default definition, so the array length always matches viewRoots,
		// which here holds one root.
		ViewDefinition[] definitions = new ViewDefinition[viewRoots.length];
		for (int i = 0; i < definitions.length; i++) {
			definitions[i] = new ViewDefinition();
		}
		return definitions;
	}

	@Override
	public DataModel getDataModel() {
		return dataModel;
	}

	@Override
	public ScopeResolver getScopeResolver() {
		return scopes;
	}

	/**
	 * The graph of the entities of the owner and their dependencies: in the direction of use when
	 * dependsOn is set, otherwise reversed (each edge from the used item to its user).
	 */
	@Override
	public CollabGraph createCollabGraph(HiViewContext owner, boolean dependsOn) {
		// When dependsOn is set, the built graph is returned unchanged; otherwise it serves only
		// as the source of a reversed copy.
		CollabGraph uses = owner.buildGraph(null, false);
		if (dependsOn) {
			return uses;
		}
		// Every node is copied first, so a node with no edges still appears in the reversed graph.
		CollabGraph usedBy = new CollabGraph();
		for (NodeKey from : uses.getNodes()) {
			usedBy.addNode(from.element);
		}
		for (NodeKey from : uses.getNodes()) {
			// Only the edge list at index 0 is reversed. If A uses B, usedBy gets an edge from B
			// to A with the same weight and type mask.
			for (Edge e : from.edgeList(0)) {
				Edge back = usedBy.addNode(e.to.element).addEdgeTo(usedBy.addNode(from.element));
				back.setWeight(e.getWeight());
				back.setTypeMask(e.getTypeMask());
			}
		}
		return usedBy;
	}

	/**
	 * Writes and reads lists of the entities of the view: each item stands for its model node,
	 * read back as the node it names.
	 */
	@Override
	public ItemPersister createItemPersister(final HiViewContext view, ResultsLoader configAndResultsLoader) {
		return new ItemPersister() {

			@Override
			protected List getItems() {
				// Only entity nodes are listed; folders and other view nodes are left out of the
				// saved list.
				List<HiViewObject> items = new ArrayList<HiViewObject>();
				for (HiViewObject n : view.getNodes()) {
					if (n instanceof EntityNode) {
						items.add(n);
					}
				}
				return items;
			}

			@Override
			protected void writeItem(XMLPrinter xmp, HiViewObject itemNode, PropertyMap map) {
				map.put("name", itemNode.getQualifiedName(true));
			}

			@Override
			protected Object buildItem(Object nodeKey, PropertyMap attributes) {
				// The node key is returned as the item, with no further lookup here.
				return nodeKey;
			}
		};
	}

	/**
	 * Model files of the Java edition store each node with the Java node reader and writer
	 * (lang.java.xbase NodeReader/NodeWriter); an incremental read uses the same reader.
	 */
	private final XbConfig xbConfig = new XbConfig(new XmlBinding() {

		// One factory serves all three methods, so writers and both kinds of reader come from the
		// same instance.
		private final NodeFactory nodes = new NodeFactory();

		@Override
		public XmlNodeWriter createWriter() {
			return nodes.createWriter();
		}

		@Override
		public XmlNodeReader createReader() {
			return nodes.createReader();
		}

		@Override
		public XmlNodeReader createIncrementalReader() {
			return nodes.createReader();
		}
	});

	@Override
	public XbConfig getXbConfig() {
		return xbConfig;
	}

	@Override
	public Rule getInputRule() {
		return inputRule;
	}

	@Override
	public Rule getOutputRule() {
		return outputRule;
	}

	/** The rule a project's transformations are read in: the output rule. */
	@Override
	public Rule getTransformationRule() {
		return getOutputRule();
	}

	/**
	 * The property of the node; when the node has none, the pack parameter named by preference.
	 * With addToGraph set, a value found in the parameters is stored on the node.
	 */
	@Override
	public Object resolveProperty(String propertyName, HiViewObject source, String preference, boolean addToGraph) {
		// For example, if the node has no value and preference "p" is 5 in the parameters, 5 is
		// returned; with addToGraph set it is also stored on the node, so the next call finds it
		// there.
		Object value = source.getProperty(propertyName);
		if (value == null && preference != null) {
			value = getParameters().get(preference);
			if (value != null && addToGraph) {
				source.setProperty(propertyName, value);
			}
		}
		return value;
	}

	/**
	 * A helper for a build client: the first argument is the project file, the second (if any)
	 * the database folder. A project made by the helper without a chosen type reads a static class
	 * path.
	 */
	@Override
	public ClientHelper createClientHelper(String[] ratios) {
		// ratios must hold at least one entry, or ratios[0] throws ArrayIndexOutOfBoundsException.
		// Entries past the second are ignored.
		return new ClientHelper(new File(ratios[0]), ratios.length > 1 ? ratios[1] : null) {

			@Override
			protected void applyProjectSettings(ModelSettings settings) throws MalformedURLException {
				// Settings of other types, and Java settings that already have a type, are left as
				// they are.
				if (settings instanceof JavaProjectSettings && ((JavaProjectSettings) settings).getProjectType() == null) {
					((JavaProjectSettings) settings).setProjectType(JProjectType.STATIC_CLASSPATH.type());
				}
			}
		};
	}

	/** The Java edition applies no layering of its own; layerings are applied by the runtime. */
	@Override
	public boolean applyLayering(HiViewContext context, List<RuntimeLayer> list, String evaluator,
			String evaluator_params, String l_layout, String k_remain, String k_clone, String k_remove, String layer_size) {
		return false;
	}

	/** Copies the parameters of one parameter set into another. */
	@Override
	public void transfer(Object target, Object origin) {
		// Any other pair of objects is ignored without error.
		if (target instanceof ParameterSet && origin instanceof ParameterSet) {
			((ParameterSet) target).putAll((ParameterSet) origin);
		}
	}

	/** The Java edition draws no diagrams of its own (see {@link #newDiagram}). */
	@Override
	public IDiagram createDiagram(RuntimeLayering runtimeLayering) {
		return newDiagram(runtimeLayering);
	}

	/**
	 * The layering systems of Java projects take the pack's layout settings and name their cells
	 * by dotted names: a pattern "a.b.*" stands for the item a.b, one with any other wildcard for
	 * a bundle of items.
	 */
	private final Labeler layeringSource = new Labeler() {

		@Override
		public String labelFor(Object pattern) {
			// View objects are labelled by their qualified name, skipping the pattern handling
			// below.
			if (pattern instanceof HiViewObject) {
				return ((HiViewObject) pattern).getQualifiedName(false);
			}
			String name = pattern == null ? "" : pattern.toString();
			// For example, "a.b.*" and "a.b" both give "a.b", "a.*.c" and "a.b?" give BUNDLE, and
			// null, "" or ".*" give null, since ".*" strips to the empty string.
			if (name.endsWith(".*")) {
				name = name.substring(0, name.length() - 2);
			}
			if (name.isEmpty()) {
				return null;
			}
			return name.indexOf('*') >= 0 || name.indexOf('?') >= 0 ? BUNDLE : name;
		}

		@Override
		public HiViewObject resolve(Matcher matcher, HiViewContext context) {
			String label = labelFor(matcher.getPattern());
			// A null or bundle label stands for no single item, so only plain dotted names are
			// looked up in the context.
			return label == null || BUNDLE.equals(label) ? null : context.lookupPath(label);
		}

		@Override
		public LayoutSettings getLayeringSettings() {
			// The pack itself is the layout settings, so the methods under the LayoutSettings
			// marker below are the ones used.
			return JLanguagePack.this;
		}
	};

	@Override
	public Labeler getLayeringSource() {
		return layeringSource;
	}

	// LayoutSettings

	/** Tangled items are laid out together unless the parameter "component.analysis" is "false". */
	@Override
	public boolean isComponentAnalysis() {
		// An unset parameter gives null, which is not "false", so analysis is on by default. Only
		// the exact lower-case "false" turns it off.
		return !"false".equals(getValue("component.analysis"));
	}

	@Override
	public int getGroupingPolicy() {
		// Tangles and orphans are both grouped, combined as a bit mask.
		return GroupAssembler.GROUP_TANGLES | GroupAssembler.GROUP_ORPHANS;
	}

	/** Java names are dotted; a layer element matches its item and everything below it. */
	@Override
	public LayeringEnvironment getNaming() {
		return new LayeringEnvironment() {

			@Override
			public char getSeparator() {
				return '.';
			}

			@Override
			public String getPattern(ViewNode node) {
				String name = node.getQualifiedName(false);
				// For example, a package node a.b with children gives "a.b.*", while a leaf class
				// a.b.C gives "a.b.C". The labeler above strips the ".*" again.
				return node.getChildren().hasNext() ? name + ".*" : name;
			}
		};
	}

	/** Levelized maps take their items unfiltered. */
	@Override
	public LayoutSettings.Filters getFilters() {
		return null;
	}

	@Override
	public LayoutSettings getModel() {
		return this;
	}

	/** Views are built with the project's transformations; the pack itself adds none. */
	@Override
	public ViewOptions getViewOptions() {
		return new ViewOptions() {

			@Override
			public List getTransformations() {
				return Collections.emptyList();
			}
		};
	}

	@Override
	public LayeringModel createMapNode(boolean root, org.jdom2.Element src) {
		// Created on the first call and kept, so every later model is loaded by the same map.
		if (levelizedMap == null) {
			levelizedMap = new LevelizedStructureMap(this, false);
		}
		return levelizedMap.loadModel(root, src);
	}

}
