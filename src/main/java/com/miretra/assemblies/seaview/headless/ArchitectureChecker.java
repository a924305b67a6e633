/*
 * Runs a headless layering check on one depot. execute reads its parameters and may open a
 * comma-separated violations report. It then calls loadLayeringSystem, prepareGraphs and
 * findViolations in that order, because each later step reads the attributes the earlier ones
 * stored on reportPages. prepareGraphs builds a collaboration graph from the current model and,
 * when onlyNew is set, a baseline graph from a depot snapshot. findViolations passes each
 * collaboration edge, wrapped as a ViolationDependency, to an LSRProcessor; when a baseline graph
 * exists, only edges missing from it are kept. Any violations are printed and end the run with an
 * S101HeadlessException.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.layering.LayeringSystemCalculator;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LSRProcessor;
import com.miretra.foundation.layering.runtime.LSRViolation;
import com.miretra.foundation.model.DependencyClassifier;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.xb.XBase;
import com.miretra.logging.HeadwayLogger;
import com.miretra.brands.Branding;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotSet;
import com.miretra.seaview.ModelHolder;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.SeaviewContext;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.pages.PageContext;
import com.miretra.util.data.DataObject;
import com.miretra.util.progress.ProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

public class ArchitectureChecker extends ProjectOperation {

	/**
	 * Serves both as the attribute store shared by the three check steps and as the output stream
	 * for console messages. It is not recreated after resetReferences sets it to null.
	 */
	private PageContext reportPages = new PageContext(new Element(getName()), System.out);

	private DepotSet depotSet;

	/**
	 * When true, prepareGraphs also loads a baseline graph, and findViolations keeps only
	 * violations that the graph does not contain.
	 */
	private boolean onlyNew;

	/**
	 * project names the depot used by loadLayeringSystem and prepareGraphs. baseline is a snapshot
	 * label, where null or "latest" in any letter case means the latest snapshot.
	 */
	private String project, baseline;

	/**
	 * Null means no report file is written.
	 */
	private String outputFile;

	/**
	 * Copies the chosen snapshot's transformations into the current model settings before the
	 * applied XBase is loaded.
	 */
	private boolean useBaselineTransforms;

	/**
	 * Copies the chosen snapshot's excludes into the current model settings before the applied
	 * XBase is loaded.
	 */
	private boolean useBaselineExcludes;

	public ArchitectureChecker(String s) {
		super(s);
	}

	@Override
	protected void resetReferences() {
		reportPages = null;
		depotSet = null;
	}

	@Override
	protected String getTitle() {
		return "Headless architecture checker";
	}

	@Override
	protected String getBuildName() {
		return Branding.getBrand().getBrandedFeature("build");
	}

	@Override
	protected void execute(HeadlessContext context) throws Exception {

		super.execute(context);

		depotSet = getDepotSet(context);
		// onlyNew and both baseline flags default to false. project, baseline and output-file are
		// null when absent.
		onlyNew = getBooleanParameter("onlyNew", false);
		project = getParameter("project");
		baseline = getParameter("baseline");
		useBaselineTransforms = getBooleanParameter("useBaselineTransforms", false);
		useBaselineExcludes = getBooleanParameter("useBaselineExcludes", false);
		outputFile = getParameter("output-file");

		ProjectSpec projectSpec = getProjectSpec(context);

		// Fails before any report file is created.
		if (projectSpec == null) {
			throw new IllegalStateException("project-spec needs to be defined when publishing.");
		}

		reportPages.setLanguagePack(context.getAssembly().getLanguagePack());
		reportPages.setProjectSpec(projectSpec);
		reportPages.setDepotSet(depotSet);

		PrintWriter report = null;

		// Parent directories are created first. If anything goes wrong here, only a warning is
		// logged and report stays null, so the check still runs without a file.
		if (outputFile != null) {
			try {
				File file = new File(outputFile);
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				FileOutputStream stream = new FileOutputStream(file);
				report = new PrintWriter(stream);

				report.println("#########################################################");
				report.println("# " + Branding.getBrand().getAppName() + " Violations Report");
				report.println("# Depot: " + project);
				report.println("# Date: " + DateFormat.getDateInstance().format(new Date()));
				report.println("#########################################################");

			} catch (Exception ex) {
				HeadwayLogger.warning("Violations report could not be created. Error reported: " + ex.getMessage());
				report = null;
			}
		}

		// The order is required: findViolations reads the calculator and the graphs these calls
		// store. With no calculator or no diagrams, no edge is checked and the run passes.
		loadLayeringSystem(depotSet);
		prepareGraphs(depotSet);
		List violations = findViolations();

		if (violations.size() > 0) {

			// For 3 violations with onlyNew, the message becomes "<app>: 3 *new*  violation(s)
			// found. ", with two spaces after the marker.
			StringBuffer msg = new StringBuffer(Branding.getBrand().getAppName() + ": " + violations.size());

			if (onlyNew) {
				msg.append(" *new* ");
			}

			msg.append(" violation(s) found. ");

			reportPages.out.println("======================================================================");
			reportPages.out.println();
			reportPages.out.println(msg);
			reportPages.out.println();
			reportPages.out.println("================== " + Branding.getBrand().getAppName() + " violations ===========================");
			reportPages.out.println();

			for (int i = 0; i < violations.size(); i++) {
				GraphEdge violation = (GraphEdge) violations.get(i);
				reportPages.out.println(violation.toString() + " (" + violation.getWeight() + ")");
				if (report != null) {
					// Each row is source name, dependency name, target name and weight, for
					// example "a,uses,b,4". Node 0 is the edge's source, as describeDependency
					// also assumes.
					report.println(violation.getNode((byte) 0).getName() + "," + describeDependency(violation) + "," + violation.getNode((byte) 1).getName() + ","
							+ violation.getWeight());
				}
			}

			reportPages.out.println();
			reportPages.out.println("======================================================================");

			// The file must be closed here because the throw below leaves the method.
			if (report != null) {
				report.flush();
				report.close();
			}

			// The exception makes the operation fail; the list has already been printed.
			throw new S101HeadlessException(msg.toString());
		}

		if (report != null) {
			report.flush();
			report.close();
		}

		if (onlyNew) {
			reportPages.out.println("[INFO] No *new* violations found.");
		} else {
			reportPages.out.println("[INFO] No violations found.");
		}
	}

	/**
	 * Returns the name of the dependency type of the given edge, or "uses" if it
	 * cannot be determined.
	 * 
	 * @param violation the violating edge
	 * @return the dependency name
	 */
	public String describeDependency(GraphEdge violation) {
		// "uses" is kept when the source node's user object is not a ModelNode, or when
		// classification throws.
		String depName = "uses";
		try {
			GraphNode src = violation.getNode((byte) 0);

			DataObject opaque = src.userObject;

			if (opaque instanceof ModelNode) {
				// The classifier comes from the language of the model that owns the source node.
				DependencyClassifier artBuilder = ((ModelNode) opaque).getModel().language.getDependencyClassifier();
				depName = artBuilder.getName(artBuilder.classify(violation));
			}
		} catch (Exception ex) {
			// keep the default name
		}

		return depName;
	}

	private List findViolations() throws Exception {

		// reportPages is null only after resetReferences.
		if (reportPages == null) {
			throw new IllegalStateException("Context not set!");
		}

		List violations = new ArrayList();
		LayeringSystemCalculator lc = (LayeringSystemCalculator) reportPages.getAttribute("layering-system-calculator");

		// Without a calculator, or with zero diagrams, the method returns an empty list.
		if (lc != null && lc.getDiagramCount() > 0) {

			Graph g = (Graph) reportPages.getAttribute("layering-collab-graph");
			// This local Graph shadows the String field of the same name. It is non-null only when
			// onlyNew was set and a snapshot was found.
			Graph baseline = (Graph) reportPages.getAttribute("layering-baseline-graph");

			LSRProcessor layeringMachine = new LSRProcessor(lc, false);

			// now check for violations
			reportPages.out.println("Checking for violations");
			EdgeIterator iter = g.edges();

			while (iter.hasNext()) { // for each edge...
				GraphEdge ge = iter.next();
				// A true result from process is treated as a violating edge.
				if (layeringMachine.process(new ViolationDependency(ge))) {
					if (baseline != null) {
						boolean isNewViolation = false;
						// An edge a→b counts as new if a or b is missing from the baseline, or if
						// both exist there but have no a→b edge.
						GraphNode from = baseline.findNode(ge.from);
						if (from == null) {
							isNewViolation = true;
						} else {
							GraphNode to = baseline.findNode(ge.to);
							if (to == null || from.getEdgeTo(to) == null) {
								isNewViolation = true;
							}
						}
						if (isNewViolation) {
							violations.add(ge);
						}
					} else {
						violations.add(ge);
					}
				}
			}
		}
		return violations;
	}

	private void loadLayeringSystem(DepotSet depotSet) throws Exception {

		// An unknown depot stores nothing, which leaves findViolations with an empty result.
		Depot depotWrapper = depotSet.getDepot(project);

		if (depotWrapper != null) {
			Element diagrams = JdomBridge.toJdom1(depotWrapper.getDiagramsAsElement());
			if (diagrams != null) {
				LayeringSystemCalculator lc = new LayeringSystemCalculator(diagrams, true);
				reportPages.setAttribute("layering-system-calculator", lc);
			}
		}
	}

	private void prepareGraphs(DepotSet depotSet) throws Exception {
		Snapshot snapshot = null;
		Depot depotWrapper = depotSet.getDepot(project);

		if (depotWrapper != null) {

			// Starts from the latest snapshot. A label other than "latest" replaces it, and the
			// code falls back to latest when no snapshot has that label.
			reportPages.out.println("Defaulting to latest baseline snapshot");
			snapshot = depotWrapper.getLatestSnapshot();

			if (baseline != null && !baseline.toLowerCase().equals("latest")) {
				reportPages.out.print("Trying to override latest baseline with " + baseline);
				snapshot = depotWrapper.findSnapshotByLabel(baseline);
				if (snapshot != null) {
					reportPages.out.println("... found " + baseline);
				} else {
					reportPages.out.println("... reverting to latest, didn't find " + baseline);
					snapshot = depotWrapper.getLatestSnapshot();
				}
			}

			if (snapshot != null && onlyNew) {
				// Lite view is set before the load. The baseline graph is built only for onlyNew
				// checks.
				snapshot.setLiteView(true);
				XBase code = (XBase) snapshot.new XBaseLoader().load();
				Graph baseline = code.graph;
				reportPages.setAttribute("layering-baseline-graph", baseline);
			}

			if (snapshot != null && useBaselineTransforms) {
				reportPages.out.println("Importing transformations from baseline snapshot");
				// getModelHolder(true) returns the holder that is later loaded below, so imported
				// settings shape the applied XBase.
				reportPages.getModelHolder(true).getSettings().setTransformations(snapshot.getSettings().getTransformations());
			}

			if (snapshot != null && useBaselineExcludes) {
				reportPages.out.println("Importing excludes from baseline snapshot");
				reportPages.getModelHolder(true).getSettings().setExcludes(snapshot.getSettings().getExcludes());
			}
		}

		reportPages.out.println("Creating applied XBase");

		ModelHolder modelHolder = reportPages.getModelHolder(true);

		// Loaded only after the baseline transforms and excludes were imported into these
		// settings.
		XBase code = (XBase) modelHolder.new XBaseLoader().load();

		SeaviewContext ctx = reportPages.getSeaviewContext(true);

		reportPages.out.println("Creating collaboration graph");

		// The full view is sliced with the collaboration slicer. The edges of the resulting graph
		// are what findViolations checks.
		Graph g = ctx.getViewFactory().create(null,
				code,
				new ProgressMonitor("Create HiView", false, false),
				modelHolder.getSettings()
				).slice(ctx.getCollaborationSlicer(), true);

		reportPages.setAttribute("layering-collab-graph", g);
	}

	/**
	 * Adapts a {@link GraphEdge} to an {@link LSRDependency} so that the
	 * {@link LSRProcessor} can check it.
	 */
	private class ViolationDependency implements LSRDependency {

		final GraphEdge violation;

		ViolationDependency(GraphEdge ge) {
			this.violation = ge;
		}

		/**
		 * Source and target are given as the node's toString text, not as the node objects.
		 */
		public Object getSource() {
			return violation.from.toString();
		}

		public String getNavigatableSourceName() {
			return violation.from.toString();
		}

		public Object getTarget() {
			return violation.to.toString();
		}

		public String getNavigatableTargetName() {
			return violation.to.toString();
		}

		/**
		 * Always reports the dependency as not new. New-versus-old filtering happens in
		 * findViolations against the baseline graph.
		 */
		public boolean isNew() {
			return false;
		}

		public org.jdom2.Element toElement() {
			return null;
		}

		/**
		 * Callbacks are ignored; findViolations uses only the return value of process.
		 */
		public void violates(LSRViolation lsrViolation) {
		}

		public int getWeight() {
			return violation.getWeight();
		}

		@Override
		public String toString() {
			return violation.toString();
		}
	}
}
