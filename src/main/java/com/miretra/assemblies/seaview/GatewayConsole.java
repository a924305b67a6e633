/*
 * Walks a repository through a fixed sequence of steps and loads a dependency graph from the
 * result. The steps are: open a repository, select a project (which also picks its first
 * snapshot), optionally pick another snapshot by label, then build a Benchmark from the snapshot's
 * graph using the current dicer. The repository, project and snapshot fields hold the progress;
 * each method checks the field it depends on and throws IllegalStateException if the earlier step
 * has not run. main performs this sequence from command-line arguments, logging projects, snapshot
 * labels, the diagrams' last-modified header, the layering diagram count and the node count of the
 * loaded graph.
 */
package com.miretra.assemblies.seaview;

import com.miretra.brands.Branding;
import com.miretra.foundation.dependency.Dicer;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.benchmark.Benchmark;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.model.GraphModel;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LanguagePack;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryConnection;
import com.miretra.seaview.Snapshot;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

// command-line check of a repository: lists its projects and snapshots, reads the diagrams and loads a graph

public class GatewayConsole {

	/**
	 * The language pack comes from ProductInfo and is fixed for the object's life; the null checks
	 * in later methods test this field.
	 */
	private final LanguagePack languagePack = ProductInfo.getLanguagePack();
	/**
	 * The default dicer is the first one the pack offers; setDicer can replace it with another
	 * from the same pack.
	 */
	private Dicer dicer = languagePack.getDicers()[0];
	private Repository repository;
	private Depot project;
	private Snapshot snapshot;

	public GatewayConsole() {

		// Construction fails when the pack's first dicer entry is null, so a freshly built console
		// always has a dicer to load graphs with.
		if (dicer == null)
			throw new IllegalArgumentException("The language pack for '"
			  + languagePack.getDisplayName() + "' does not support dicing!");

	}

	public Repository getRepository() {
		return repository;
	}

	public Depot getProject() {
		return project;
	}

	public Snapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * Selects the dicer by a linear search on symbolic name, taking the first match; with no match
	 * it throws and the current dicer is left unchanged.
	 */
	public void setDicer(String symbolicName) {

		if (languagePack == null)
			throw new IllegalStateException("Must set language pack before you can set dicer!");

		Dicer[] dicers = languagePack.getDicers();

		for (int i = 0; i < dicers.length; i++)
			if (dicers[i].getSymbolicName().equals(symbolicName)) {
				dicer = dicers[i];
				return;
			}

		throw new IllegalArgumentException("Couldn't find a dicer with symbolic name '" + symbolicName + "'");

	}

	public void openRepository(URL url) throws Exception {

		if (languagePack == null)
			throw new IllegalStateException("Must set language pack before you can open a repository!");

		// Replaces any repository opened earlier; the project and snapshot fields are not reset
		// here.
		repository = new RepositoryConnection(url).open(languagePack);

	}

	public String[] listProjects() {

		if (repository == null)
			throw new IllegalStateException("Must open repository before you can check for projects!");

		// exclude any project that doesn't have any snapshots
		List list = new ArrayList();
		// Names come out in depot index order; if no depot has a snapshot, the result is an empty
		// array.
		for (int i = 0; i < repository.getNumDepots(); i++)
			if (repository.getDepotAt(i).getNumSnapshots() > 0)
				list.add(repository.getDepotAt(i).getName());

		// Passing a sized array to toArray gives a String[] rather than an Object[].
		String[] array = new String[list.size()];
		list.toArray(array);
		return array;

	}

	public void selectProject(String project_name) {

		if (repository == null)
			throw new IllegalStateException("Must open repository before you can set a project!");

		// A null result from findDepot is reported as NoSuchElementException carrying the
		// requested name.
		project = repository.findDepot(project_name);

		if (project == null)
			throw new java.util.NoSuchElementException(project_name);

		if (project.getNumSnapshots() == 0)
			throw new java.lang.IllegalArgumentException("Repository project '" + project_name + "' has no snapshots");

		// Index 0 becomes the default snapshot, so createBenchmark works straight after a project
		// is chosen; main treats this index as the latest snapshot.
		snapshot = project.getSnapshotAt(0);

	}

	public String[] listSnapshots() {

		if (project == null)
			throw new IllegalStateException("Must set a repository project before you can check for snapshots!");

		String[] versionNames = new String[project.getNumSnapshots()];
		for (int i = 0; i < versionNames.length; i++) {
			versionNames[i] = project.getSnapshotAt(i).getLabel();
		}

		return versionNames;

	}

	public void selectSnapshot(String snapshotName) {

		if (project == null)
			throw new IllegalStateException("Must set a repository project before you can set a snapshot!");

		// The local variable shadows the field, and the field is assigned only after the null
		// check, so a failed lookup keeps the previous selection.
		Snapshot snapshot = project.findSnapshotByLabel(snapshotName);
		if (snapshot == null)
			throw new IllegalArgumentException("Repository project '" + project.getName() + "' does not contain a snapshot called "
			  + snapshotName);

		this.snapshot = snapshot;

	}

	public Benchmark createBenchmark() throws Exception {

		if (snapshot == null)
			throw new IllegalStateException(
			  "Must set a project/snapshot before before you can create a benchmark!");

		// load the graph of the selected snapshot
		Graph g = snapshot.getGraph(dicer);
		return new Benchmark(g);

	}

	public Benchmark createLiteBenchmark() throws Exception {

		if (snapshot == null)
			throw new IllegalStateException(
			  "Must set a project/snapshot before before you can create a benchmark!");

		// switch the snapshot to its lite view
		snapshot.setLiteView(true);

		//  load the graph
		GraphModel model = (GraphModel) snapshot.new GraphLoader().load();

		Graph g = model.graph;
		// Returns null when the loaded model carries no graph, so callers must check the result
		// before use.
		if (g != null) {
			return new Benchmark(g);
		} else {
			return null;
		}

	}

	/**
	 * Only a selected project is required here, not a snapshot.
	 */
	public final URL getDiagramsUrl() {

		if (project == null)
			throw new IllegalStateException("Must set a repository project before you can set a snapshot!");

		return project.getDiagramsURL();

	}

	public final InputStream getDiagramsStream() throws IOException {

		if (project == null)
			throw new IllegalStateException("Must set a repository project before you can set a snapshot!");

		return project.getDiagramsReadStream();

	}

	/**
	 * args[0] is the repository URL and the optional args[1] a project name; with no arguments
	 * only the banner and usage lines are logged.
	 */
	public static void main(String[] args) throws Exception {

		HeadwayLogger.info(Branding.getBrand().getAppName() + " Gateway Console (build " + ProductInfo.buildInfo.getBuildNumber() + ")");

		HeadwayLogger.info("Usage: <repository-url> [<project-name>]");

		GatewayConsole gwc = new GatewayConsole();

		if (args.length > 0) {

			HeadwayLogger.info();
			HeadwayLogger.info("Connecting to repository at " + args[0]);
			gwc.openRepository(new URL(args[0]));

			HeadwayLogger.info("  Succesfuly connected. The following projects are available:");
			String[] projnames = gwc.listProjects();
			for (int i = 0; i < projnames.length; i++)
				HeadwayLogger.info("    " + projnames[i]);

			if (args.length > 1) {

				HeadwayLogger.info();
				HeadwayLogger.info("Selecting project " + args[1]);
				gwc.selectProject(args[1]);

				HeadwayLogger.info("  Project selected. The following snapshots are available:");

				String[] verNames = gwc.listSnapshots();
				for (int i = 0; i < verNames.length; i++)
					HeadwayLogger.info("    " + verNames[i]);

				HeadwayLogger.info();

				URL diagUrl = gwc.getDiagramsUrl();
				HeadwayLogger.info("Checking for diagrams at " + diagUrl);
				URLConnection cn = diagUrl.openConnection();
				// Caching is turned off so the last-modified header reflects the server's current
				// diagrams.
				cn.setUseCaches(false);
				HeadwayLogger.info("  Last modified: " + cn.getHeaderField("last-modified"));

				HeadwayLogger.info();
				HeadwayLogger.info("Reading layering stream...");
				org.jdom.Element rootEl = null;
				try {
					InputStream is = cn.getInputStream();
					org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
					// The SAX parser is told not to resolve external entities or load external
					// DTDs while reading the diagrams XML.
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					org.jdom.Document doc = builder.build(is);
					LayeringSystem ls = new LayeringSystem(doc.getRootElement(), true);
					is.close();
					HeadwayLogger.info("  Success. The layering definition for this project contains "
					  + ls.getModelCount() + " diagrams");
				} catch (FileNotFoundException ex) {
					// A FileNotFoundException from opening the stream is read as the project
					// having no diagrams; other I/O errors propagate out of main.
					HeadwayLogger.info("  This project does not define any diagrams");
				}

				HeadwayLogger.info();
				HeadwayLogger.info("Selecting latest snapshot");
				// Picks the first listed label, the same index 0 that selectProject already chose.
				gwc.selectSnapshot(gwc.listSnapshots()[0]);

				HeadwayLogger.info("  Snapshot selected. Loading primitive graph...");
				Benchmark b = gwc.createBenchmark();
				HeadwayLogger.info("    Primitive graph successfully loaded (#nodes= " + b.getNodes().length + ")");

			}

		}

	}

}
