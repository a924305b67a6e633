/*
 * Builds a graph of Java bytecode dependencies for one project. The constructor first settles on a
 * classpath and a module model from the project configuration: Maven POM files, a workspace scan,
 * a configured classpath, or the default classpath. It then adds jar and POM nodes and module
 * dependency edges, and reads every class file in each group of classpath entries. parseClass and
 * the add helpers turn each class, method and field into a node and link it to what it references
 * by typed edges, all through the GraphPopulator. A shared ParseCache skips unchanged sources, and
 * static ClassRef state is reset before the build and cleared in the finally block.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.Node;
import com.miretra.foundation.modules.MSModel;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.modules.MSRequires;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.foundation.xb.ParseCache;
import com.miretra.foundation.xb.XBase;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.TypeRef;
import com.miretra.lang.java.bytecode.BytecodeReaders;
import com.miretra.lang.java.bytecode.ClassInfo;
import com.miretra.lang.java.bytecode.CodeInfo;
import com.miretra.lang.java.bytecode.FieldInfo;
import com.miretra.lang.java.bytecode.FieldRef;
import com.miretra.lang.java.bytecode.MemberRef;
import com.miretra.lang.java.bytecode.MemberRefs;
import com.miretra.lang.java.bytecode.MethodInfo;
import com.miretra.lang.java.bytecode.MethodRef;
import com.miretra.lang.java.classpath.ClassFileEntry;
import com.miretra.lang.java.classpath.ClassNameMismatch;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.lang.java.classpath.ClasspathReader;
import com.miretra.lang.java.classpath.DummyClasspathEntry;
import com.miretra.lang.java.eclipse.workspace.WorkspaceScanner;
import com.miretra.lang.java.pomparser.Packaging;
import com.miretra.lang.java.pomparser.PomDependency;
import com.miretra.lang.java.pomparser.PomModule;
import com.miretra.lang.java.pomparser.PomParser;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Constants;
import com.miretra.util.io.LocationUtil;
import com.miretra.util.paths.PathList;
import com.miretra.util.progress.CountedTask;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.Task;
import lombok.SneakyThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: Java architecture graph builder</p>
 */
public class XBaseBuilder {

	/**
	 * Module model that drives dependency edges and the grouping of classpath entries; the Maven
	 * branch nulls it and rebuilds it through addPomModule, and findOrCreateModule looks modules
	 * up in it.
	 */
	MSModel model;

	/**
	 * Project settings read throughout the constructor: project type, files, source root,
	 * classpath, filters, dedup, debug and validate flags.
	 */
	final JavaProjectBuilder projectConfig;

	/**
	 * Result of the build, assigned only after the graph has been populated without error.
	 */
	final XBase xBase;
	/**
	 * Every node and edge created here goes through this populator's linkNode and linkEdge; it is
	 * a BytecodeGraphPopulator when auto-load is off and a plain GraphPopulator otherwise.
	 */
	final GraphPopulator graphBuilder;
	/**
	 * Taken from the passed XBase when it has one, so a rebuild links into the existing graph
	 * instead of starting empty.
	 */
	final Graph graph;

	/**
	 * Filled only when validation is on, and each parsed classpath entry overwrites it, so it
	 * holds the entries by name of the last entry read.
	 */
	Map<String, ClassFileEntry> classEntries;

	/**
	 * For information.
	 */
	private int parsedCount = 0;
	/**
	 * Counts classes whose class name read from the bytecode did not match the expected name;
	 * parseClass combines it with parsedCount to abort early.
	 */
	private int failedCount = 0;
	
	

	/**
	 * Contains all jar files and folders of bytecode contained in either the jar/folder
	 * list defined in the project editor, or the classpath if starting form a 
	 * Maven pom.xml file
	 */
	Classpath classPath;
	/**
	 * Not read in the constructor after it is assigned.
	 */
	PathList sourcePathList; 		// from the POM parser or the Eclipse workspace scanner

	/**
	 * Taken from the passed XBase when available, otherwise created; parseClass uses it to skip
	 * sources that need no parse and to record the nodes made from each source.
	 */
	ParseCache parseCache = null;

	@SneakyThrows
	public XBaseBuilder(JavaProjectBuilder projectConfig, XBase xBase, ProgressMonitor progress) {
		
		// Start time for the duration logged in the finally block.
		long begin = System.currentTimeMillis();
		
		this.projectConfig = projectConfig;
		
		graph = xBase != null && xBase.graph != null ? xBase.graph : new Graph();

		// When true, the class file parsing block further down is skipped, so only jar, POM and
		// module nodes are built.
		boolean inEditInlineMode = Constants.inSpecEditorMode();

		if (xBase != null)
			this.parseCache = xBase.getParseCache();

		if (parseCache == null)
			this.parseCache = new ParseCache();
		// Registers the class-file extension with the cache before any source is registered.
		parseCache.addExtension(".class");

		// Auto-load off means bytecode mode: this picks the populator and, inverted, sets the
		// ClassRef cache's auto-load flag.
		boolean bytecode = !projectConfig.getAutoLoad();

		graphBuilder = (bytecode ? new BytecodeGraphPopulator(this, false) : new GraphPopulator(this));

		// Clears ClassRef static state left by an earlier build so stale modules or cached
		// references do not leak into this one.
		ClassRef.cache.clear();
		com.miretra.lang.java.ClassRef.cache.setAutoLoad(!bytecode);
		com.miretra.lang.java.ClassRef.currentModule = null;

		com.miretra.lang.java.ClassRef.moduleNames.clear();

		model = projectConfig.getModel();

		Classpath aClassPath = projectConfig.getClasspath();
		classPath = aClassPath != null
				? new Classpath(aClassPath)
				: null;

		// Each element is a list of ClasspathEntry objects parsed together; there is one list per
		// module when a model exists, otherwise a single list of all entries.
		List classPathsLists = new ArrayList();
		
		// Sum of the sizes of all lists, used as the step count of the parsing progress task.
		int totalNumber = 0;

		// POM project ...
		//------------------------------

		if (JProjectType.MAVEN.type().equals(projectConfig.getProjectType())
				&& (projectConfig.getFiles() != null && projectConfig.getFiles().size() > 0 || projectConfig
						.getSourceRoot() != null)) {

			// Maven branch, taken when explicit POM files are listed or a source root is given.
			Task pomTicket = new Task(progress, "Parsing POM files");
			progress.start(pomTicket);

			PomParser pomDDTool = new PomParser();

			// With no file list the loop parses the source root once, because count stays 1; with
			// a list, count becomes its size and file i is parsed on pass i.
			int i = 0;
			int count = 1;

			try {
				// The model is built from the POM files alone, so the configured model is dropped
				// here.
				model = null;
				do {

					if (projectConfig.getFiles() == null || projectConfig.getFiles().isEmpty()) {
						pomDDTool.parse(new File(projectConfig.getSourceRoot()), projectConfig.getDebug(),
								projectConfig.getSorted());
					} else {
						count = projectConfig.getFiles().size();
						pomDDTool.parse(projectConfig.getFiles().get(i), projectConfig.getDebug(),
								projectConfig.getSorted());
					}
					i++;

					// The first POM's classpath is adopted as is, and later POMs append their
					// entries to it.
					if (classPath == null)
						classPath = pomDDTool.getClassPath();
					else if (pomDDTool.getClassPath() != null)
						for (int j = 0; j < pomDDTool.getClassPath().size(); j++)
							classPath.add(pomDDTool.getClassPath().get(j));

					if (classPath != null && classPath.size() != 0) {

						List pomClassPath = new ArrayList();

						// Each entry from this POM is given the merged classpath as owner.
						for (int j = 0; pomDDTool.getClassPath() != null && j < pomDDTool.getClassPath().size(); j++) {

							pomClassPath.add(pomDDTool.getClassPath().get(j));
							pomDDTool.getClassPath().get(j).setOwner(classPath);

						}

						addPomModule(pomDDTool.getS101PomModel(), projectConfig.getDebug());

						// With dedup on, the POM hierarchy becomes PomNodes joined by type-4 edges
						// to their modules and to jar nodes for their output folder or jar.
						if (projectConfig.getDedup()) {

							// This local Node shadows the model field inside the block.
							Node model = graphBuilder.linkNode(new PomNode(pomDDTool.getS101PomModel().getGroupId(),
									pomDDTool.getS101PomModel().getArtifactId(), pomDDTool.getS101PomModel().getVersion()), true);

							if (pomDDTool.getS101PomModel().getOutputDirectory() != null) {
								XBase.addEdge(model, graphBuilder.linkNode(
										new JarNode(findOrCreateModule(pomDDTool.getS101PomModel().getModuleName()),
												LocationUtil.toLocation(pomDDTool.getS101PomModel().getOutputDirectory()),
												pomDDTool.getS101PomModel().getVersion()), true), 4);
							} else if (pomDDTool.getS101PomModel().getJarPath() != null) {

								// Matches the jar path against classpath locations by exact path
								// string.
								ClasspathEntry cpe = findClasspathEntry(pomDDTool.getS101PomModel().getJarPath());
								XBase.addEdge(model, graphBuilder.linkNode(
										new JarNode(findOrCreateModule(cpe.getModuleName()), cpe.getLocation(),
												pomDDTool.getS101PomModel().getVersion()), true), 4);

							}

							// Test jars are linked only in debug mode and only when the path is on
							// the classpath.
							if (projectConfig.getDebug() && pomDDTool.getS101PomModel().getTestJarPath() != null) {
								ClasspathEntry cpe = findClasspathEntry(pomDDTool.getS101PomModel().getTestJarPath());
								if (cpe != null)
									XBase.addEdge(model, graphBuilder.linkNode(
											new JarNode(findOrCreateModule(cpe.getModuleName()), cpe.getLocation(),
													pomDDTool.getS101PomModel().getVersion()), true), 4);
							}

							// Gives every classpath entry a jar node, even ones no POM names.
							for (int j = 0; j < classPath.size(); j++) {
								ClasspathEntry cpe = classPath.get(j);
								graphBuilder.linkNode(
										new JarNode(findOrCreateModule(cpe.getModuleName()), cpe.getLocation(), null), true);
							}

							addPomModules(model, pomDDTool.getS101PomModel().getModules());
							// Adds type-2048 edges from each POM module to the POMs it depends on.
							addPomDependencies(null, pomDDTool.getS101PomModel().getModules());

						}

						// Each pass overwrites this, so the last POM parsed supplies the source
						// paths.
						sourcePathList = pomDDTool.getSourcePathList();

					}

				}

				while (i < count);
			} catch (Exception ex) {
				// Any failure aborts the build as an IllegalStateException carrying only the
				// message; the stack trace is logged first.
				HeadwayLogger.logStackTrace(ex);
				throw new IllegalStateException(ex.getMessage());
			} finally {

				// Ends the progress task on success and on failure alike.
				progress.finish(pomTicket);

			}

		} else // non-pom
		{

			// s101 WS project

			if (JProjectType.S101_WORKSPACE.type().equals(projectConfig.getProjectType())
					&& projectConfig.getSourceRoot() != null) {

				// This workspace type reuses the configured classpath and model without scanning.
				Task wsTicket = new Task(progress, "Rescanning workspace");
				progress.start(wsTicket);

				classPath = projectConfig.getClasspath();
				model = projectConfig.getModel();

				progress.finish(wsTicket);

			} // ECLIPSE ws
			else if (JProjectType.ECLIPSE_WORKSPACE.type().equals(projectConfig.getProjectType())
					&& projectConfig.getSourceRoot() != null) {

				Task ticket = new Task(progress, "Rescanning workspace");
				progress.start(ticket);

				// The workspace is scanned first, and the configured exclusions are applied to the
				// scanner afterwards.
				WorkspaceScanner aScanner = new WorkspaceScanner();

				aScanner.scan(new File(projectConfig.getSourceRoot()));

				if (projectConfig.getExcludes() != null) {
					Iterator iter = projectConfig.getExcludes().iterator();
					while (iter.hasNext()) {
						String element = (String) iter.next();
						aScanner.exclude(element);
					}
				}

				classPath = new Classpath(projectConfig.getClasspath());

				sourcePathList = aScanner.getSourcePaths();

				progress.finish(ticket);

			}

			
			
			// ensure the dependency graph contains all jars and internal 
			// dependencies. Specified class files will be added later.
			
			// zero, workspace, jar and folder but NOT pom
			for (int j = 0; classPath != null && j < classPath.size(); j++) {
				// Entries in excluded modules get no jar node.
				if (!graphBuilder.isModuleExcluded((classPath.get(j)).getModuleName())) {
					graphBuilder.linkNode(new JarNode(findOrCreateModule(classPath.get(j).getModuleName()),
							classPath.get(j).getLocation(), null), true);
				}
			}

		}

		// The module name setting is used as a path to a name map file, which is loaded into
		// ClassRef.nameMap if it exists.
		if (projectConfig.getModuleName() != null) {

			File nameMapFile = new File(projectConfig.getModuleName());

			if (nameMapFile.exists() && nameMapFile.isFile()) {
				com.miretra.lang.java.ClassRef.nameMap.load(nameMapFile, false);
			} else {
				HeadwayLogger.warning(" Namemap file " + projectConfig.getModuleName() + " set but does not exist.");
			}

		}

		// build the module dependencies, then parse the classpath entries

		try {

			// Also covers the Maven branch when POM parsing yielded no classpath.
			if (classPath == null) {
				// no classpath given, fall back to the default one
				classPath = Classpath.createDefault();
			}

			int totalModuleDependencies = 0;

			// For each module: collect the classpath entries of every module it requires, link
			// each of its own entries to them with type-2048 edges, and drop old outgoing edges
			// that no longer match.
			if (model != null) {

				for (Iterator moduleIter = model.getModules().iterator(); moduleIter.hasNext();) {

					MSModule element = (MSModule) moduleIter.next();

					List dependancies = new ArrayList();
					Iterator reqIter = element.getRequires().iterator();

					while (reqIter.hasNext()) {
						MSRequires requires = (MSRequires) reqIter.next();
						dependancies.addAll(findModuleEntries(requires.name));
					}

					// Always non-empty: a module with no entries yields a single dummy entry,
					// which the loop below skips.
					List entries = findModuleEntries(element.name);

					for (Iterator entriesIter = entries.iterator(); entriesIter.hasNext();) {
						ClasspathEntry entry = (ClasspathEntry) entriesIter.next();

						if ((entry instanceof DummyClasspathEntry) || (graphBuilder.isModuleExcluded((entry).getModuleName())))
							continue;

						Node jnm = graphBuilder.linkNode(new JarNode(findOrCreateModule(entry.getModuleName()),
								entry.getLocation(), null), true);

						// Snapshot of this jar node's current edge targets; each target that is
						// linked again is removed, so what remains is stale. For example, if jar A
						// has edges to B and C but now requires only B, the A-to-C edge is
						// deleted.
						List currentDeps = new ArrayList();
						Node jnmCurNode;
						Iterator currentIter = jnm.getEdges(Edge.OUT).iterator();
						while (currentIter.hasNext()) {
							Edge edge = (Edge) currentIter.next();
							currentDeps.add(edge.target);
						}

						Iterator depIter = dependancies.iterator();
						while (depIter.hasNext()) {
							entry = (ClasspathEntry) depIter.next();
							if ((entry instanceof DummyClasspathEntry)
									|| (graphBuilder.isModuleExcluded(entry.getModuleName())))
								continue;

							jnmCurNode = graphBuilder.linkNode(new JarNode(findOrCreateModule(entry
									.getModuleName()), entry.getLocation(), null), true);

							// Maven with dedup already expresses dependencies through POM-node
							// edges, so jar-to-jar edges are not added there.
							if (JProjectType.MAVEN.type().equals(projectConfig.getProjectType()) )
							{ 
								if ( !projectConfig.getDedup() )
									XBase.addEdge(jnm, jnmCurNode, 2048);
							}
							else
							{
								XBase.addEdge(jnm, jnmCurNode, 2048);
							}
							
							totalModuleDependencies++;

							currentDeps.remove(jnmCurNode);
						}

						// delete unwanted arcs
						Iterator currentDepIter = currentDeps.iterator();
						while (currentDepIter.hasNext()) {
							Node unwanted = (Node) currentDepIter.next();
							Edge toDelete = jnm.getEdge(unwanted);
							if (toDelete != null) {
								toDelete.remove();
							}
						}

					}

					// The list for this module holds its required entries first and its own
					// entries last. A shared dependency therefore appears in several lists and is
					// parsed only once through the label check below.
					dependancies.addAll(entries);
					classPathsLists.add(dependancies);
					totalNumber += dependancies.size();

				}

				HeadwayLogger.info("*** Total number of DEPENDS_ON edges added: " + totalModuleDependencies);
			}

			else if (classPathsLists.isEmpty()) {
				List cpes = new ArrayList();
				for (int j = 0; j < classPath.size(); j++) {
					if (!graphBuilder.isModuleExcluded((classPath.get(j)).getModuleName())) {
						cpes.add(classPath.get(j));
					}
				}

				classPathsLists.add(cpes);
				totalNumber += cpes.size();
			}

			if (!inEditInlineMode) {
				// Labels of classpath entries already parsed, used to parse each entry at most
				// once across lists.
				List encounteredClasses = new ArrayList();
				// contains all nodes for each individual class
				HashMap<Object, Node> classRefNodes = new HashMap();


				CountedTask jobTicket = new CountedTask(progress, "Parsing classpath", totalNumber);
				progress.start(jobTicket);
				
				

				for (Iterator cpIter = classPathsLists.iterator(); cpIter.hasNext();) {

					List entries = (List) cpIter.next();

					// Each list starts with a preliminary link step and a fresh set of module
					// names.
					graphBuilder.linkPreliminary();
					// Collects the module name of every located entry in this list, using a name
					// derived from the location when none is set; a null name is appended at the
					// end.
					com.miretra.lang.java.ClassRef.moduleNames.clear();

					for (Iterator iter = entries.iterator(); iter.hasNext();) {

						ClasspathEntry cpe = (ClasspathEntry) iter.next();

						if (cpe.getLocation() == null)
							continue;

						String temp = cpe.getModuleName();
						if (temp == null)
							temp = ClasspathEntry.moduleNameFor(cpe.getLocation());

						com.miretra.lang.java.ClassRef.moduleNames.add(temp);
					}

					com.miretra.lang.java.ClassRef.moduleNames.add(null);

					for (Iterator iter = entries.iterator(); iter.hasNext();) {

						ClasspathEntry cpe = (ClasspathEntry) iter.next();

						if (cpe.getLocation() == null)
							continue;

						String temp = cpe.getModuleName();

						if (temp == null)
							temp = ClasspathEntry.moduleNameFor(cpe.getLocation());

						// parseClass and the ClassRef code see this as the module being read.
						com.miretra.lang.java.ClassRef.currentModule = temp;

							if (!projectConfig.isIncluded(
								com.miretra.lang.java.ClassRef.currentModule))
								continue;

						// A skipped duplicate still advances the progress, so the finished count
						// matches totalNumber.
						if (encounteredClasses.contains(cpe.getLabel())) // de-dup required
						{

							progress.advance(jobTicket, true);
							continue;

						}

						encounteredClasses.add(cpe.getLabel());

						ClasspathReader parser = new ClasspathReader(cpe,
								classPath.settings);
						parser.open();

						parser.read(progress);

						Map<ClassRef, ClassFileEntry> classReferences = parser.getClassEntries();

						// Only with validation on are the entries by name kept.
						if (projectConfig.getValidate()) {

							classEntries = parser.getEntriesByName();

						}

						// Filter
						if (projectConfig.getFilter() != null
								&& projectConfig.getFilter().size() > 0) {

							// Iterates over a copy of the keys so that excluded classes can be
							// removed from the map during the loop.
							Iterator iterator = new ArrayList(classReferences.keySet()).iterator();

							while (iterator.hasNext() && !progress.isCancelled()) {
								ClassRef classRef = (ClassRef) iterator.next();

								if (graphBuilder.isExcluded(classRef))
									classReferences.remove(classRef);
							}

						}

						Iterator iterator = classReferences.entrySet().iterator();

						while (iterator.hasNext() && !progress.isCancelled()) {

							Map.Entry pairs = (Map.Entry) iterator.next();

							ClassRef classRef = (ClassRef) pairs.getKey();

							// package-info and module-info classes add no nodes.
							if (classRef.toString().endsWith("package-info")) {
								continue;
							}

							if (classRef.toString().endsWith("module-info")) {
								continue;
							}

							ClassFileEntry cp = (ClassFileEntry) pairs.getValue();

							// The source is registered before parseClass asks the cache whether it
							// needs parsing.
							parseCache.register(cp.getSource());

							parseClass(cp, classRef, classRefNodes);
						}

						parser.close();

						progress.advance(jobTicket, true);
						
					} // next classpathentry in this entry list
				} // next classpathEntry list

				progress.finish(jobTicket);
			}

			// An empty graph is an error unless the default classpath was used; the message
			// depends on project type.
			if (graph.isEmpty()) {

				if (JProjectType.MAVEN.type().equals(projectConfig.getProjectType()))
					throw new EmptyBaseException(
							"Model is empty.\nNo bytecode found from the given pom.xml! Has this project been built yet?");
				else if (JProjectType.ECLIPSE_WORKSPACE.type().equals(projectConfig.getProjectType()))
					throw new EmptyBaseException(
							"Model is empty.\nNo bytecode found, check your Eclipse project is compiled.");
				else if (!projectConfig.isDefaultClasspath())
					throw new EmptyBaseException("Model is empty.\nNo bytecode found on specified classpath!");
			}

			Task postTicket = new Task(progress, "Postprocessing");
			progress.start(postTicket);

			// Final populator step; it runs before the XBase is created from the graph.
			graphBuilder.populate();

			progress.finish(postTicket);

			// create the xbase - a layer over the classgraph
			this.xBase = new XBase(graph, projectConfig);
			// refresh the graph within the new xbase
			this.xBase.refresh(parseCache);

		}

		catch (Exception e) {
			// Logged here and rethrown unchanged.
			HeadwayLogger.logStackTrace(e);
			throw e;
		}

		finally {
			// Runs on success and failure alike: clears the static state set for this build,
			// completes the cache and closes the classpath.
			com.miretra.lang.java.ClassRef.nameMap.clear();
			com.miretra.lang.java.ClassRef.currentModule = null;
			if (parseCache != null)
				parseCache.complete();
			if (classPath != null)
				classPath.close();
			HeadwayLogger.info("XBase creation/refresh took: "
					+ ((System.currentTimeMillis() - begin) / 1000) + " seconds");
		}
	}

	/**
	 * Turns one class file into a class node plus member nodes and reference edges. A source the
	 * cache says needs no parse is skipped. If another node already holds the same key, the first
	 * one wins and this class is logged as masked. If the name read differs from the expected one,
	 * the node gets status 3 and failedCount rises. A second mismatch within the first three
	 * parsed classes (failedCount 2, parsedCount at most 3) throws ClassNameMismatchException. Any
	 * other exception leaves a node with status 2. The source is released in every case.
	 */
	@SneakyThrows
	private void parseClass(ClassFileEntry fileEntry, ClassRef classType, HashMap<Object, Node> classRefNodes) {

		ClassNode classNode;

		try {

			try {
				if (!parseCache.needsParse(fileEntry.getSource())) {
					return;
				}

				if (ParseCache.verbose) {
					HeadwayLogger.info("INFO - PARSING " + fileEntry.getSource().name + ", modified: "
							+ fileEntry.getSource().modified);
				}

				ClassInfo c = BytecodeReaders.instance.get().getReader().read(fileEntry);

				parsedCount++;

				// The class is renamed using the entry's module and the name found in the
				// bytecode.
				if (!c.getClassRef().equals(classType))
					classType = ClassRef.of(fileEntry.getEntry().getModuleName(), c.getClassRef().toString());

				classNode = new ClassNode(classType);

				Node componentNode = graphBuilder.linkNode(classNode, true);

				// Recorded before the duplicate check, so a masked class still counts as a node of
				// this source.
				parseCache.addNode(fileEntry.getSource(), componentNode);
				
				Node duplicate = classRefNodes.get(componentNode.getKey());
				if (duplicate != null) {

					HeadwayLogger.info("INFO - WARNING " + fileEntry.getSource().name
							+ " masked out due to existing node, maybe in preceding module, " + duplicate);

					return;
				}

				classRefNodes.put(componentNode.getKey(), componentNode);

				classNode = (ClassNode) componentNode.data;
				classNode.setOwner(fileEntry.getEntry());

				classNode.annotations = c.getAnnotations();
				
				// Members are read only when the name read equals classType; otherwise the else
				// branch marks the node.
				if (c.getClassRef().equals(classType)) {

					classNode.setAccess(c.getAccess());
					addTypeMembers(componentNode, c, fileEntry);

					// index sums the complexity of methods with code, and members counts methods
					// and fields whose names have no '$'.
					for (int i = 0; i < c.getMethodCount(); i++) {

						CodeInfo methodRet = addMethodNode(classType, c.getMethod(i), classNode.hasFlag(1),
								classNode.hasFlag(2), fileEntry);

						// members with '$' in their name are not counted
						if (!c.getMethod(i).getName().contains("$")) {

							if (methodRet != null)
								classNode.index += methodRet.getComplexity();

							classNode.members++;

						}
					}
					// process the fields
					for (int i = 0; i < c.getFieldCount(); i++) {
						addFieldNode(classType, c.getField(i), classNode.hasFlag(1),
								classNode.hasFlag(2), fileEntry);

						// members with '$' in their name are not counted
						if (!c.getField(i).getName().contains("$"))

							classNode.members++;

					}
				} 
				else 
				{
					classNode.setStatus((byte) 3);
					failedCount++;

					// stop when class names mismatch right at the start
					if (( failedCount == 2 ) && ( parsedCount <= 3 ))
					{
	
						throw new ClassNameMismatchException(new ClassNameMismatch(fileEntry, classType, c.getClassRef()));

					}

				}
				
			}

			catch (ClassNameMismatchException hEx) {

				// Rethrown so the generic handler below does not turn a name mismatch into a
				// status-2 node.
				throw hEx;

			}

			catch (Exception e) {

				HeadwayLogger.warning("Encountered a problem parsing " + fileEntry + " (" + e.getClass().getName()
						+ ";" + e.getMessage() + ")");

				// On any other failure a class node is still linked and marked, so the class stays
				// in the graph.
				classNode = new ClassNode(classType);
				Node componentNode = graphBuilder.linkNode(classNode, true);
				parseCache.addNode(fileEntry.getSource(), componentNode);
				classNode = (ClassNode) componentNode.data;
				classNode.setOwner(fileEntry.getEntry());
				classNode.setStatus((byte) 2);

			} 

		} 

		finally {

			// Releases the source whether the parse was skipped, succeeded or failed.
			parseCache.release(fileEntry.getSource());

		}

	}

	/**
	 * Adds a type-1 edge to the superclass for non-interfaces. Interfaces get type 1 when the
	 * class is an interface and type 2 otherwise. Class references from the member refs follow.
	 */
	private void addTypeMembers(Node model, ClassInfo bytcodeVisitor,
			ClassFileEntry fileEntry) {

		// superclass and interfaces

		int interfaceType;

		if (bytcodeVisitor.isInterface()) // is interface
		{
			interfaceType = 1;
		} else {
			interfaceType = 2;
			// superclass
			ClassRef superClass = bytcodeVisitor.getSuperclass();
			if (superClass != null)
				addClassRef(model, superClass, 1, fileEntry);
		}

		for (ClassRef classRef : bytcodeVisitor.getInterfaces()) {

			addClassRef(model, classRef, interfaceType, fileEntry);

		}

		addMemberRefs(model, bytcodeVisitor.getMemberRefs(), fileEntry);

	}

	/**
	 * Returns the model's module with this name, or a new "ide-project" module that is not added
	 * to the model.
	 */
	private MSModule findOrCreateModule(String name) {

		MSModule theModule = null;

		if (model != null) {

			theModule = model.findModule(name);

		}

		if (theModule == null) {
			theModule = new MSModule(name, "ide-project");
		}

		return theModule;
	}

	/**
	 * Links the field node and records it against the source; access and flags are set only when
	 * the populator is not refreshing. The field's type gets a type-512 edge, and the field's
	 * member refs are added.
	 */
	private void addFieldNode(ClassRef typeRef, FieldInfo bytecodeFieldVisitor,
			boolean inInterface, boolean inAnotType, ClassFileEntry fileEntry) {

		FieldNode fm = new FieldNode(typeRef, bytecodeFieldVisitor.getName(),
				bytecodeFieldVisitor.getType());
		Node componentNode = graphBuilder.linkNode(fm, true);
		parseCache.addNode(fileEntry.getSource(), componentNode);

		if (!graphBuilder.isRefreshing()) {
			fm = (FieldNode) componentNode.data;
			fm.setAccess(bytecodeFieldVisitor.getAccess());
			fm.flags = bytecodeFieldVisitor.getAttributes();
			if (inInterface)
				fm.flags |= 1;
			if (inAnotType)
				fm.flags |= 2;
		}

		addClassRef(componentNode, bytecodeFieldVisitor.getType(), 512, fileEntry);
		addMemberRefs(componentNode, bytecodeFieldVisitor.getMemberRefs(), fileEntry);
	}

	/**
	 * Links the method node and adds edges for the return type (16), non-primitive parameter types
	 * (32) and thrown types (64). When the method has code, it also records size and complexity
	 * and links each code reference through addMemberRef. Returns the CodeInfo, or null when there
	 * is no code, which parseClass uses for class complexity.
	 */
	private CodeInfo addMethodNode(ClassRef typeRef, MethodInfo method,
			boolean inInterface, boolean inAnotType, ClassFileEntry fileEntry) {

		MethodNode mm = new MethodNode(typeRef, method.getName(), method.getDescriptor());
		Node componentNode = graphBuilder.linkNode(mm, true);
		parseCache.addNode(fileEntry.getSource(), componentNode);

		if (!graphBuilder.isRefreshing()) {
			mm = (MethodNode) componentNode.data;
			mm.setAccess(method.getAccess());
			mm.flags = method.getAttributes();
			if (inInterface)
				mm.flags |= 1;
			if (inAnotType)
				mm.flags |= 2;
		}

		addClassRef(componentNode, method.getReturnType(), 16, fileEntry);

		TypeRef[] parmTypeRefs = method.getParameterTypes();
		for (int i = 0; i < parmTypeRefs.length; i++) {
			addTypeRef(componentNode, parmTypeRefs[i],
					32, fileEntry);
		}

		ClassRef[] thrownClassesRefs = method.getExceptions();
		for (int i = 0; i < thrownClassesRefs.length; i++) {
			addClassRef(componentNode, thrownClassesRefs[i],
					64, fileEntry);
		}

		CodeInfo returnType = method.getCode();
		if (returnType != null) {

			// method code details
			mm.ni = returnType.getSize(false);
			mm.fullSize = returnType.getSize(true);
			mm.cc = returnType.getComplexity();

			MemberRef[] refs = returnType.getReferences().toArray();
			for (int i = 0; i < refs.length; i++) {

				addMemberRef(componentNode, refs[i], fileEntry);

			}
		}

		addMemberRefs(componentNode, method.getMemberRefs(), fileEntry);

		return returnType;
	}

	/**
	 * Field references get a FieldNode target and edge type 128. Method references get a
	 * MethodNode target with type 128 when direct and 256 otherwise. Any other reference links to
	 * its owner class with type 128. The target is linked with false, unlike the true used for
	 * defined members.
	 */
	private void addMemberRef(Node node, MemberRef member, ClassFileEntry fileEntry) {

		ModuleNode mn;

		int type = 128;

		if (member instanceof FieldRef) {

			mn = new FieldNode(
					((FieldRef) member).getOwner(),
					((FieldRef) member).getName(),
					((FieldRef) member).getType());

		} else if (member instanceof MethodRef) {
			MethodRef mem = (MethodRef) member;

			mn = new MethodNode(mem.getOwner(), mem.getName(), mem.getDescriptor());

			if (mem.isDirect())
				type = 128;
			else
				type = 256;

		} else {

			mn = new ClassNode(member.getOwner());
		}

		Node componentNode = graphBuilder.linkNode(mn, false);
		graphBuilder.linkEdge((com.miretra.foundation.graph.GraphNode) node, (com.miretra.foundation.graph.GraphNode) componentNode, type);

	}

	/**
	 * Links each class reference from getClassRefs(false) with edge type 128.
	 */
	private void addMemberRefs(Node model, MemberRefs memRefs, ClassFileEntry fileEntry) {
		ClassRef[] memberClasses = memRefs.getClassRefs(false);
		for (int i = 0; i < memberClasses.length; i++) {
			addClassRef(model, memberClasses[i],
					128, fileEntry);
		}
	}

	private void addTypeRef(Node model, TypeRef typeRef, int type,
			ClassFileEntry fileEntry) {
		// primitive types are skipped
		if (!typeRef.isPrimitive()) {
			addClassRef(model, typeRef.getClassRef(), type, fileEntry);
		}

	}

	/**
	 * The target class node is linked with false before the typed edge is added.
	 */
	private void addClassRef(Node model, ClassRef classRef, int type,
			ClassFileEntry fileEntry) {

		Node componentNode = graphBuilder.linkNode(new ClassNode(classRef), false);
		graphBuilder.linkEdge((com.miretra.foundation.graph.GraphNode) model, (com.miretra.foundation.graph.GraphNode) componentNode, type);

	}

	/**
	 * Recursively links each child POM under its parent with type-4 edges, and links each POM to a
	 * jar node for its output folder, its jar, or in debug mode its test jar.
	 */
	private void addPomModules(Node parent, List<? extends PomModule> mc) {
		if (mc == null)
			return;
		for (int i = 0; i < mc.size(); i++) {

			PomModule modelClient = mc.get(i);

			Node model = graphBuilder.linkNode(new PomNode(modelClient.getGroupId(), modelClient
					.getArtifactId(), modelClient.getVersion()), true);

			if (parent != null)
				XBase.addEdge(parent, model, 4);

			if (modelClient.getOutputDirectory() != null) {

				XBase.addEdge(model, graphBuilder.linkNode(new JarNode(findOrCreateModule(modelClient
						.getModuleName()), LocationUtil.toLocation(modelClient.getOutputDirectory()), modelClient.getVersion()), true), 4);

			} else if (modelClient.getJarPath() != null) {

				ClasspathEntry cpe = findClasspathEntry(modelClient.getJarPath());
				XBase.addEdge(model, graphBuilder.linkNode(
						new JarNode(findOrCreateModule(cpe.getModuleName()), cpe.getLocation(), modelClient.getVersion()),
						true), 4);

			}

			if (projectConfig.getDebug() && modelClient.getTestJarPath() != null) {

				ClasspathEntry cpe = findClasspathEntry(modelClient.getTestJarPath());
				if (cpe != null)
					XBase.addEdge(model, graphBuilder.linkNode(
							new JarNode(findOrCreateModule(cpe.getModuleName()), cpe.getLocation(), modelClient
									.getVersion()), true), 4);
			}

			addPomModules(model, modelClient.getModules());

		}
	}

	/**
	 * Exact string match on location path; returns null when no entry matches.
	 */
	private ClasspathEntry findClasspathEntry(String loc) {

		for (int i = 0; i < classPath.size(); i++) {
			if (classPath.get(i).getLocation().getPath().equals(loc))
				return classPath.get(i);
		}

		return null;
	}

	/**
	 * Matches by module name, ignoring entries without one.
	 */
	private List<ClasspathEntry> findModuleEntries(String name) {

		List entries = new ArrayList();

		for (int i = 0; i < classPath.size(); i++) {
			if (classPath.get(i).getModuleName() != null && classPath.get(i).getModuleName().equals(name)) {
				entries.add(classPath.get(i));
			}
		}

		// placeholder entry for a module without classpath entries
		if (entries.size() == 0)
			entries.add(new DummyClasspathEntry(classPath, name, "dummy-module-token"));

		return entries;
	}

	/**
	 * Walks the POM tree and links each module's PomNode to the PomNode of each dependency with a
	 * type-2048 edge.
	 */
	private void addPomDependencies(Node parent, List<? extends PomModule> mc) {
		if (mc == null)
			return;
		for (int i = 0; i < mc.size(); i++) {

			PomModule modelClient = (PomModule) mc.get(i);

			Node model = graphBuilder.linkNode(new PomNode(modelClient.getGroupId(), modelClient
					.getArtifactId(), modelClient.getVersion()), true);

			List deps = modelClient.getDependencies();

			for (int k = 0; k < deps.size(); k++) {

				XBase.addEdge(model, graphBuilder.linkNode(
						new PomNode(((PomDependency) deps.get(k)).getModule().getGroupId(), ((PomDependency) deps.get(k)).getModule().getArtifactId(),
								((PomDependency) deps.get(k)).getModule().getVersion()), true), 2048);

			}

			addPomDependencies(model, modelClient.getModules());

		}
	}

	/**
	 * Walks the POM hierarchy and adds each non-POM module, with the modules it
	 * requires, to the module model.
	 * 
	 * @param mc 
	 */
	private void addPomModule(PomModule mc, boolean isSorted) {

		// POM-packaged aggregators are not added as modules, but their child modules are still
		// walked.
		if (mc.getPackaging() != Packaging.POM) {
			
			if (model == null)
				model = new MSModel();

			// The model is created on the first non-POM module, and each module requires the
			// module of each of its dependencies.
			MSModule moduleClient = model.add(new MSModule(mc.getModuleName(), mc.getPackaging().getName()));

			// add the required modules to each module - this gives the dependency for
			// the module file
			List requires = mc.getDependencies();

			for (int j = 0; j < requires.size(); j++) {
				moduleClient.addRequires(new MSRequires(((PomDependency) requires.get(j)).getModule().getModuleName(),
						((PomDependency) requires.get(j)).getModule().getPackaging().getName()));
			}

		}

		List mcs = mc.getModules();

		if (mcs == null)
			return;

		for (int j = 0; j < mcs.size(); j++)
			addPomModule((PomModule) mcs.get(j), isSorted);

	}

}
