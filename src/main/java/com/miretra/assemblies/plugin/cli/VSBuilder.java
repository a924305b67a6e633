/*
 * Connects to a repository project and snapshot chosen by setUserSettings, then checks a set of
 * assemblies against that project's diagrams. build parses the assemblies at a path into a model,
 * renaming items through the snapshot's transformations plus any applicable local actions, and
 * turns the model into a view graph. VSMutableRuntime runs the diagram rules against that graph
 * and then against the snapshot's baseline view, so violations missing from the baseline are
 * flagged new. getViolations, getActions and getXSViolations turn the stored results or repository
 * data into XML strings. setUserSettings must come first; getViolations also needs a finished
 * build.
 */
package com.miretra.assemblies.plugin.cli;

import com.miretra.assemblies.seaview.cli.NLanguagePack;
import com.miretra.foundation.graph.ViewGraph;
import com.miretra.foundation.layering.runtime.VSEdgeAsDependency;
import com.miretra.foundation.layering.runtime.VSMutableRuntime;
import com.miretra.foundation.restructuring.actions.ActionList;
import com.miretra.foundation.restructuring.actions.ActionSet;
import com.miretra.foundation.restructuring.model.Action;
import com.miretra.foundation.restructuring.model.ActionLimits;
import com.miretra.foundation.xb.ModelData;
import com.miretra.lang.cli.Preconditions;
import com.miretra.lang.cli.classpath.ClassPath;
import com.miretra.lang.cli.parser.AssemblyNameFormat;
import com.miretra.lang.cli.parser.ParserFactory;
import com.miretra.seaview.Depot;
import com.miretra.seaview.OptionSet;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.pages.collectors.XsItemsCollector;
import com.miretra.util.task.Task;
import com.miretra.util.progress.TaskMonitor;
import com.miretra.util.transform.Transformation;
import com.miretra.util.transform.TransformationListener;
import com.miretra.util.xml.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.Element;

@SuppressWarnings("all")
public class VSBuilder implements IVSBuilder {
	/**
	 * Supplies the view factory and graph options used by createView, and is handed to
	 * VSMutableRuntime as its language pack.
	 */
	private OptionSet languagePack = new NLanguagePack();
	Depot depot = null;
	private VSSettings settings = null;
	private Snapshot snapshot;
	/**
	 * Deduplicated violations from the latest build; null until build completes, and getViolations
	 * reads it without a check.
	 */
	private List violations = null;
	private RepositorySession session;
	private ActionSet actionSet;
	
	public VSBuilder() {
		// This JVM-wide property is set before any ParserFactory.create call in build, and it
		// affects the whole process, not just this instance.
		System.setProperty("com.brivimex.parser_factory_class_name", "com.miretra.assemblies.seaview.cli.NBBIKVMFactory");
		session = new RepositorySession();
	}
	
	@Override
	public void setDllDirectory(String str) {
		// Stored as a JVM-wide system property, so every reader in the process sees the change.
		System.setProperty("structure101.app.dir", str);
	}
	
	@Override
	public void setUserSettings(String server, String ttp, String rtp, String severity) {
		session.reset();
		VSSettings settings = new VSSettings();
		settings.setOnDemand(false);
		settings.setEnabled(true);
		settings.setExcludesEnabled(false);
		settings.setViolationsSeverity(severity);
		settings.setRepository(server);
		settings.setProject(ttp);
		settings.setSnapshot(rtp);
		applySettings(settings);
	}
	
	private void applySettings(VSSettings settings) {
		// Clearing the session means the next lookup opens the repository with the new settings.
		session.reset();
		this.settings = settings;
	}
	
	/**
	 * Needs no instance state: it opens the repository at server and returns its document as XML.
	 * Any failure is printed and gives an empty string instead of an exception.
	 */
	public static String getSnapshotlists(String server) {
		StringBuffer buff = new StringBuffer();
		VSSettings settings = new VSSettings();
		settings.setRepository(server);
		RepositoryProxy repositoryProxy = settings.getRepositoryProxy();
		Repository repository;
		try {
			repository = repositoryProxy.open(new NLanguagePack());
			Element element = repository.asDocument().getRootElement();
			buff.append(XmlUtils.toXmlString(element));
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return buff.toString();
	}
	
	@Override
	public String getDiagrams() throws Exception {
		// Throws until setUserSettings has been called.
		Preconditions.check(null != settings, "Must configure setting first");
		return XmlUtils.toXmlString(getDiagramsElement(settings));
	}
	
	@Override
	public void build(String ttpLocation) throws Exception {
		Preconditions.check(null != settings, "Must configure setting first");
		// This lookup also stores the project depot in session.depot, which the action check below
		// reads. Moving it later would leave that depot null or out of date.
		Element diagramsElement = getDiagramsElement(settings);
		ParserFactory pf = ParserFactory.create();
		pf.setParserModel(ClassPath.fromPathString(ttpLocation, null));
		pf.setEnabled(false);
		pf.setVerbose(false);
		
		/*
		 * Check for local actions and fold into transformations
		 */
		List transformations = new ArrayList();
		Element actionElement = session.depot.getActionsAsElement();
		if(actionElement != null) {
			ActionSet actionSet = new ActionSet(actionElement);
			if(actionSet.hasLocalActions() && actionSet.getLocalActions().isApplicable()) {
				ActionList actionList = actionSet.getLocalActions();
				if(ActionLimits.threshold < actionList.count()) {
				}
				List xbaseTransformations = session.findSnapshot(settings).getModelSettings().getTransformations();
				for(int i = 0; i < xbaseTransformations.size(); i++) {
					// Entries of the model settings that are not Transformation are skipped.
					if(xbaseTransformations.get(i) instanceof Transformation) {
						transformations.add((Transformation) (xbaseTransformations.get(i)));
					}
				}
				for(int i = 0; i < actionList.size(); i++) {
					transformations.add(new Transformation(AssemblyNameFormat.getInstance(), actionList.get(i).getSource(),
							actionList.get(i).getTarget()));
				}
			}
		}
		pf.setListener(new TransformationListener(transformations));
		// The Task's perform returns null; it exists only to satisfy buildModel's Task parameter.
		ModelData modelData = pf.newBuilder().buildModel(null, new Task("Loading XBase", false, false) {
			@Override
			protected Object perform() {
				return null;
			}
		});
		ViewGraph base = createView(modelData);
		VSMutableRuntime model = new VSMutableRuntime(diagramsElement, languagePack);
		model.setRuntimeData(base);
		// Collected before the next line swaps the baseline view into the same runtime. Example:
		// current [e1, e2], baseline [e2] marks e1 new and e2 not new.
		List originalViolations = model.findViolations();
		model.setRuntimeData(createBaseView());
		markNewEdges(originalViolations, model.findViolations());
		// Duplicates are dropped after marking, so every kept edge already carries its flag.
		violations = removeDuplicates(originalViolations);
		
	}
	
	/**
	 * Keeps the first occurrence of each equal element, in order: [a, b, a] gives [a, b]. contains
	 * on a linked list makes this quadratic.
	 */
	private List removeDuplicates(List originalViolations) {
		List realViolations = new LinkedList();
		for(Iterator iter = originalViolations.iterator(); iter.hasNext();) {
			Object violation = iter.next();
			if(!realViolations.contains(violation)) {
				realViolations.add(violation);
			}
		}
		return realViolations;
	}
	
	/**
	 * Only VSEdgeAsDependency entries are flagged, by equals membership in the baseline list;
	 * other entries are left alone.
	 */
	private void markNewEdges(List originalViolations, List adjustedViolations) {
		for(Iterator it = originalViolations.iterator(); it.hasNext();) {
			Object violation = it.next();
			if(violation instanceof VSEdgeAsDependency) {
				VSEdgeAsDependency reducedEdge = (VSEdgeAsDependency) violation;
				boolean oldEdge = adjustedViolations.contains(reducedEdge);
				reducedEdge.setNew(!oldEdge);
			}
		}
	}
	
	private ViewGraph createView(ModelData modelData) throws Exception {
		// Also stores the found snapshot in the field; a missing snapshot label throws before any
		// view is built.
		snapshot = session.findSnapshot(settings);
		return languagePack.getViewFactory().createView(modelData,
				new TaskMonitor("Create HiView", false, false), snapshot.getModelSettings()).toGraph(languagePack.getGraphOptions(),
				true);
	}
	
	private Element getDiagramsElement(VSSettings settings) throws Exception {
		return session.getDiagramsElement(settings);
	}
	
	private ViewGraph createBaseView() throws Exception {
		Snapshot snapshot = session.findSnapshot(settings);
		// The baseline flag is set before the Loader is created, so it is in place when load runs.
		snapshot.setBaseline(true);
		return createView((ModelData) snapshot.new Loader().load());
	}
	
	@Override
	public String getViolations() {
		System.out.println("Java - Get the violations = " + violations);
		return XmlUtils.toXmlString(collectViolations(violations));
	}
	
	/**
	 * Each element is cast to VSEdgeAsDependency, so any other type throws ClassCastException.
	 * Each edge adds one child per violation index; an empty list gives an empty overrides
	 * element.
	 */
	private Element collectViolations(List reducedViolations) {
		Element overridePitchElement = new Element("overrides");
		for(Iterator iter = reducedViolations.iterator(); iter.hasNext();) {
			VSEdgeAsDependency reducedEdge = (VSEdgeAsDependency) iter.next();
			for(int i = 0; i < reducedEdge.numViolations(); i++) {
				overridePitchElement.addContent(reducedEdge.violationToElement(i));
			}
		}
		return overridePitchElement;
	}
	
	@Override
	public String getActions() {
		String actions;
		try {
  // Any exception here, including unset settings or a missing project, turns into "No actions to
  // display".
  Element actionGrpElm = session.findDepot(settings).getActionsAsElement();
  actionSet = new ActionSet(actionGrpElm);
		if((actionSet != null) && actionSet.hasPublishedActions()) {
			ActionList publishedActions = actionSet.getPublishedActions();
			// An empty published list gives the same message as having no published actions.
			if(publishedActions.getActions(true).size() > 0) {
				Element actionRoot = new Element("restructuring");
				Element actionElm = new Element("set");
				actionRoot.addContent(actionElm);
				for(Action action: publishedActions.getActions(true)) {
					action.writeTo(actionElm);
				}
				actions = XmlUtils.toXmlString(actionRoot);
			}
			else {
				actions = "No actions published";
			}
		}
		else {
			
			actions = "No actions published";
		}
		}catch(Exception e) {
			actions = "No actions to display";
		}
		return actions;
		
	}
	
	@Override
	public String getXSViolations() {

		try {
			// Every failure, whether a missing snapshot, a missing items child or any exception,
			// reaches the caller as null.
			snapshot = session.findSnapshot(settings);
			if(snapshot == null)
				return null;

			
			Element output = new Element("xs-items");
			new XsItemsCollector(snapshot, null).collect(output, "item");
			
			Element outputItem = output.getChild("items");
			if(outputItem == null) return null;
			return XmlUtils.toXmlString(outputItem);
		} catch (Exception e) {
			System.err.println("[ERROR] Could not generate offenders XML. Skipping.");
			return null;
		}
	}
	
	/**
	 * Each find call reopens the repository through openRepository and openProxy; the fields only
	 * remember the last result. reset clears proxy, repository and diagramsElement but keeps
	 * snapshot and depot, which build reads directly.
	 */
	private class RepositorySession {
		private Snapshot snapshot;
		private RepositoryProxy proxy;
		private Repository repository;
		private Element diagramsElement;
		private Depot depot;
		
		public Element getDiagramsElement(VSSettings settings) throws Exception {
			diagramsElement = findDepot(settings).getDiagramsAsElement();
			return diagramsElement;
		}
		
		public Snapshot findSnapshot(VSSettings settings) throws Exception {
			// Looks up the settings' snapshot label inside the project depot; a missing label
			// throws an Exception naming the label and project.
			snapshot = findDepot(settings).findSnapshotByLabel(settings.getSnapshot());
			if(null == snapshot) {
				throw new Exception("snapshot: " + settings.getSnapshot() + " not found in project: " +
						settings.getProject());
			}
			return snapshot;
		}
		
		public Depot findDepot(VSSettings settings) throws Exception {
			// A project name not found in the repository throws instead of returning null.
			depot = openRepository(settings).findDepotByName(settings.getProject());
			if(null == depot) {
				throw new Exception("project: " + settings.getProject() + " not found");
			}
			return depot;
		}
		
		public RepositoryProxy openProxy(VSSettings settings) {
			proxy = settings.getRepositoryProxy();
			return proxy;
		}
		
		public Repository openRepository(VSSettings settings) {
			repository = openProxy(settings).open(new NLanguagePack());
			return repository;
		}
		
		public RepositorySession() {
			reset();
		}
		
		public void reset() {
			proxy = null;
			repository = null;
			diagramsElement = null;
		}
	}
}
