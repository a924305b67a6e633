/*
 * Checks a project's dependency graph against layering diagrams and reports the edges that break
 * them, optionally only those missing from a baseline snapshot. execute reads options, loads the
 * layering system from the repository depot or the project file, builds the baseline and
 * collaboration graphs in createCollaborationView, and then has collectViolations run every graph
 * edge through a CellContainer, optionally writing diagram images and XML reports. Results go to
 * the console, an optional report file and an optional JSON export. The ViewContext map carries
 * the layering system and both graphs between these steps under string keys. With failOnViolations
 * set, violations throw only when the description is "build", while unassociated items throw
 * regardless.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.S101HeadlessRuntimeException;
import com.miretra.brands.Branding;
import com.miretra.foundation.endpoints.EdgeEndPoints;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiViewSet;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.hiView.RelationNaming;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.AssociationModule;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LayeringViolation;
import com.miretra.foundation.layering.runtime.RuntimeDependency;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.WeightStrategy;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.layering.runtime.association.DefaultAssociationModule;
import com.miretra.foundation.restructuring.model.ViewBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.xml.XMLPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.jdom2.Element;

public class ArchitectureViolationsTask extends AbstractTask {

  /**
   * Shared state for one run, holding the loader, model, console stream and the keyed layering
   * entries. reset nulls it and execute dereferences it, so a task is not run again after reset.
   */
  protected ViewContext pages;

  protected Repository repository;

  /**
   * When true, only violations whose edge or endpoints are missing from the baseline graph are
   * kept. If there is no baseline, every violation is kept.
   */
  protected boolean onlyNew;

  /**
   * Selects diagrams from the project file instead of the repository depot.
   */
  protected boolean useProjectDiagrams;

  protected String projectName;

  /**
   * Label of the snapshot to compare against. Null, or "latest" in any letter case, means the
   * latest good snapshot.
   */
  protected String baselineLabel;

  protected String reportPath;

  protected String outputDir;

  /**
   * Normalised to "" or to a path ending in "/" before the JSON export.
   */
  protected String sourcePathname;

  protected boolean useBaselineTransforms;

  protected boolean useBaselineExcludes;

  protected boolean verbose;

  protected boolean failOnViolations;

  /**
   * Printed after violations or unassociated items are found. It stays "" unless the argument is
   * present.
   */
  protected String identifierOnViolation = "";

  public ArchitectureViolationsTask(String description) {
    super(description);
    // The context's root element is named by getType, and its console output is System.out.
    pages = new ViewContext(new Element(this.getType()), System.out);
    setDescription("build");
  }

  @Override
  public void reset() {
    pages = null;
    repository = null;
  }

  public String getFeatureName() {
    return "Architecture";
  }

  @Override
  public String getTitle() {
    return Branding.getBrand().getBrandedFeature(description);
  }

  /**
   * Subclasses can override this to read a different option name.
   */
  protected String getProjectFileOptionKey() {
    return "useProjectFileDiagrams";
  }

  protected void loadOptions(ConfigSource src) {
    useProjectDiagrams = getBooleanArgument(getProjectFileOptionKey(), false); // default to repository
    // Both the repository lookup and the project argument receive !useProjectDiagrams, so their
    // strictness follows repository mode.
    repository = resolveRepository(src, !useProjectDiagrams, null);
    projectName = getArgumentValue("project", src, !useProjectDiagrams);
    baselineLabel = getOptionalArgument("baseline", src);
    onlyNew = getBooleanArgument("onlyNew", false);
    useBaselineTransforms = getBooleanArgument("useBaselineTransforms", false);
    useBaselineExcludes = getBooleanArgument("useBaselineExcludes", false);
  }

  protected LayeringSystem layeringSystemOf(ModelLoader loader) {
    return loader.getSettings().getLayeringSystem();
  }

  /**
   * Hook consulted by the isExempt override of each CellContainer built here.
   */
  public boolean isExemptFromCheck() {
    return false;
  }

  @Override
  public void execute(ConfigSource src) {
    super.execute(src);
    loadOptions(src);
    verbose = getBooleanArgument("verbose", false);

    reportPath = getOptionalArgument(OUTPUT_FILE_KEY, src);
    outputDir = getOptionalArgument(OUTPUT_DIR_KEY, src);
    sourcePathname = getOptionalArgument("source-pathname", src);
    // Turning null into "" lets the later isEmpty and endsWith calls run without a null check.
    if(sourcePathname == null) {
      sourcePathname = "";
    }
    failOnViolations = getBooleanArgument("fail-on-violations", true);

    if(hasArgument("identifier-on-violation")) {
      identifierOnViolation = getOptionalArgument("identifier-on-violation", src);
    }

    LocalProject project = loadProject(src);
    // The project is needed in both modes, because pages and the restructuring step use it.
    if (project == null)
    {
      throw new IllegalStateException(
        "project-spec needs to be defined when publishing.");
    }
    pages.setLanguagePack(src.getEnvironment().getLanguagePack());
    pages.setProject(project);
    if(repository != null) {
      pages.setRepository(repository);
    }

    // Restructuring runs before the layering system and the graphs are built.
    applyRestructuring(src, repository, projectName, project, useProjectDiagrams);

    PrintWriter out = null;
    // The report starts with '#' header lines, and writeViolation then adds one line per
    // violation. If creation fails, only a warning is logged and out stays null, so the run
    // continues without the file.
    if(reportPath != null) {
      try {
        File f = new File(reportPath);
        HeadwayLogger.info("Target file: " + f.getCanonicalPath());
        if(f.getParentFile() != null) {
          f.getParentFile().mkdirs();
        }
        FileOutputStream fout = new FileOutputStream(f);
        out = new PrintWriter(fout);
        out.println("#########################################################");
        out.println("# " + Branding.getBrand().getAppName() + " Violations Report");
        out.println("# Depot: " + projectName);
        out.println("# Date: " + DateFormat.getDateInstance().format(new Date()));
        out.println("#########################################################");
      } catch (Exception e) {
        HeadwayLogger.warning("Violations report could not be created. Error reported: "
                              + e.getMessage());
        out = null;
      }
    }

    // In repository mode loadLayeringSystem throws if the depot is missing. In project mode, a
    // missing layering system throws here.
    if(!useProjectDiagrams) {
      loadLayeringSystem(repository);
    } else {
      LayeringSystem ls;
      ls = this.layeringSystemOf(project);
      if(ls == null) {
        throw new S101HeadlessRuntimeException(
          "No diagrams found in project file.");
      }
      pages.put("layering-system-calculator", ls);
    }

    // This must run before collectViolations, because it stores the collaboration and baseline
    // graphs that collectViolations reads.
    HiViewContext context = createCollaborationView(repository);
    RelationNaming naming = context.model.getRelationNaming();

    List<LayeringViolation> violations = new ArrayList<LayeringViolation> ();
    List<ViolationRecord> lsrd = collectViolations();

    if(lsrd.size() > 0) {
      // Sums edge weights: records with weights 1, 4 and 2 give 7, while the message counts 3
      // violations.
      int numViolations = 0;
      for (int i = 0; i < lsrd.size(); i++) {
        ViolationRecord v = lsrd.get(i);
        Edge e = v.edge;
        numViolations += e.getWeight();
      }

      StringBuffer violationMessage = new StringBuffer(
        "There were "
        + lsrd.size());
      if(this.onlyNew) {
        violationMessage.append(" *new* ");
      }
      violationMessage.append(" violation(s) found ");
      violationMessage.append(
        "("
        + numViolations
        + " being the sum of weighted violations).");

      pages.out.println(
        "================== " + Branding.getBrand().getAppName() + " violations ===========================");
      pages.out.println(violationMessage);

      boolean detailed = getBooleanArgument("detailed", false);

      for (int i = 0; i < lsrd.size(); i++) {
        ViolationRecord v = lsrd.get(i);
        Edge e = v.edge;
        // Detailed mode expands a violating edge into the individual edges of the pair between its
        // endpoints. Each of those is written and recorded separately, and continue skips the
        // aggregate line. Without a pair or its edges, the aggregate edge is written and recorded.
        if(detailed) {
          // Endpoint 0 is used as the source and endpoint 1 as the target, matching the names set
          // on each RuntimeDependency.
          HiViewObject from = context.findObject(e.getEndpoint((byte) 0));
          HiViewObject to = context
            .findObject(e.getEndpoint((byte) 1));
          if(from != null && to != null) {
            EdgeEndPoints ends = new EdgeEndPoints(from, to);

            if(ends != null) {
              PairBase found = ends.getPair();

              if(found != null) {
                List items = found.getEdges();
                if(items.size() > 0) {
                  for (int j = 0; j < items.size(); j++) {
                    Edge edge = (Edge)items.get(j);
                    // Each expanded edge is given weight 1 on the pair's own edge object before it
                    // is written.
                    edge.setWeight(1);
                    writeViolation(out, context, edge);
                    RuntimeDependency ed = new RuntimeDependency(edge);
                    ed.setRelation(naming.nameOf(naming.relationOf(edge)));
                    ed.setSourceName(context.findObject(edge.getEndpoint((byte) 0)).getName(true));
                    ed.setTargetName(context.findObject(edge.getEndpoint((byte) 1)).getName(true));
                    violations.add(new LayeringViolation(ed, v.getMessage()));
                  }
                  continue;
                }
              }
            }
          }
        }
        // On this path the dependency gets a relation name, but no source or target names are set.
        RuntimeDependency ed = new RuntimeDependency(e);
        ed.setRelation(naming.nameOf(naming.relationOf(e)));
        violations.add(new LayeringViolation(ed, v.getMessage()));
        writeViolation(out, context, e);
      }
      // The report is closed here and out is nulled, so the close after the JSON export does not
      // repeat it.
      if(out != null) {
        out.flush();
        out.close();
        pages.out.println(" Violations report written to " + reportPath);
        out = null;
      }
      if(!sourcePathname.isEmpty()) {
        // "src/main" becomes "src/main/"; an empty prefix stays empty.
        if(!sourcePathname.endsWith("/")) {
          sourcePathname = sourcePathname + "/";
        }
      }
      if(getOptionalArgument("json-output-file", src) != null) {
        src.getEnvironment().getLanguagePack().exportViolations(context, violations,
          getOptionalArgument("json-output-file", src), "JSON", getFeatureName(), sourcePathname,
          getOptionalArgument("link-URL", src),
          getOptionalArgument("cme", src),
          getOptionalArgument("idir", src));
      }
      pages.out.println(identifierOnViolation);
      // Throwing here ends execute, so the unassociated-items check below does not run.
      if(failOnViolations) {
        if(description.equals("build")) {
          throw new S101HeadlessRuntimeException(violationMessage.toString());
        }
      }
    } else {
      if(onlyNew) {
        pages.out.println("[INFO] No *new* violations found.");
      } else {
        pages.out.println("[INFO] No violations found.");
      }
    }
    // This also runs when nothing was found, exporting an empty violation list.
    if(getOptionalArgument("json-output-file", src) != null) {
      src.getEnvironment().getLanguagePack().exportViolations(
        context, violations,
        getOptionalArgument("json-output-file", src), "JSON", getFeatureName(),
        sourcePathname,
        getOptionalArgument("link-URL", src),
        getOptionalArgument("cme", src),
        getOptionalArgument("idir", src));
    }
    if(out != null) {
      out.flush();
      out.close();
    }
    // Only the first layering of the container is searched for unassociated items.
    if(getBooleanArgument("check-unassociated", false)) {
      LayeringSystem ls = (LayeringSystem)pages.get("layering-system-calculator");
      if(ls != null && ls.getDiagramCount() > 0) {
        CollabGraph g = (CollabGraph)pages.get("layering-collab-graph");
        CollabGraph baseline = (CollabGraph)pages.get("layering-baseline-graph");
        // regenerate violations
        CellContainer container = new CellContainer(ls, false) {
          @Override
          public boolean isExempt() {
            return ArchitectureViolationsTask.this.isExemptFromCheck();
          }
        };
        int uCount = 0;
        List<HiViewObject> uitems = new ArrayList<HiViewObject>();
        AssociationModule mod = new DefaultAssociationModule();
        if(container.getLayeringCount() > 0) {
          HiViewSet unassoc = null;
          HiViewObject child = null;
          unassoc = mod.findUnassociated(g, container.getLayering(0), null);
          if(unassoc.size() > 0) {
            pages.out.println("[INFO] Unassociated items found");
            for (Iterator<HiViewObject> iter = unassoc.iterator(); iter
              .hasNext(); ) {
              child = iter.next();

              // Excluded items are skipped before counting, so they neither number nor fail the
              // run.
              if(child.isExcluded()) {
                continue;
              }

              // uCount also counts items that are ignored as not new. For example, with 3 found
              // and 1 in the baseline, lines are numbered 1 to 3, but the message reports 2
              // unassociated items.
              uCount++;
              if(baseline != null && onlyNew) {
                if(baseline.findByKey(child.getKey()) != null) {
                  pages.out.println("[INFO] "
                                  + uCount + ". "
                                  + child.getName(true)
                                  + " is NOT new. Ignoring.");
                  continue;
                }
              }
              // The contains check keeps an item that appears twice from being counted twice in
              // the final size.
              if (!uitems.contains(child))
                uitems.add(child);
              pages.out.println("[INFO] "
                              + uCount + ". "
                              + child.getName(true));
            }
          }
        }

        if(uitems.size() > 0) {
          String unassociatedMessage = uitems.size()
            + " unassociated items found";
          pages.out.println(unassociatedMessage);
          pages.out.println(identifierOnViolation);
          // Unlike violations, this throw does not depend on the description.
          if(failOnViolations) {
            throw new S101HeadlessRuntimeException(unassociatedMessage);
          }

        } else {
          pages.out.println("[INFO] No unassociated items to worry about.");
        }
      }
    }
  }

  /**
   * The relation name comes from the source object's own context rather than from the given one. A
   * missing source or any exception leaves the default "uses".
   */
  public String describeRelation(HiViewContext context, Edge edge) {
    String relation = "uses";
    try {

      HiViewObject from = context.findObject(edge.getEndpoint((byte) 0));
      if (from instanceof HiViewObject) {
        HiViewContext od = from.getContext();

        RelationNaming naming = od.model
          .getRelationNaming();
        relation = naming.nameOf(naming
                               .relationOf(edge));
      }
    } catch (Exception e) {
    }
    return relation;
  }

  /**
   * The console line is comma-separated and shown only when verbose. The file line quotes both
   * names, for example "a.B",uses,"c.D",2,17, and the line number is appended only when it is 0 or
   * more.
   */
  private void writeViolation(PrintWriter out, HiViewContext context,
                              Edge edge) {

    if(verbose) {
      pages.out.print(
        context.findObject(edge.getEndpoint((byte) 0)).getName(true)
        + ","
        + describeRelation(context, edge)
        + "," + context.findObject(edge.getEndpoint((byte) 1)).getName(true) + "," +
        edge.getWeight());
      if (edge.getLineNumber() > -1)
      pages.out.print(" (lineno=" + edge.getLineNumber() + ")");
      pages.out.println();
    }
    if(out != null) {
      out.print('"'
        + context.findObject(edge.getEndpoint((byte) 0)).getName(true)
        + "\"," + describeRelation(context, edge) + ",\"" +
        context.findObject(edge.getEndpoint((byte) 1)).getName(true) + "\"," + edge.getWeight());
      if (edge.getLineNumber() > -1) {
      out.print("," + edge.getLineNumber());
      }

      out.println();

    }
  }

  /**
   * Returns an empty list when there is no layering system or it has no diagrams. Otherwise each
   * edge is wrapped in a ViolationRecord, and a non-null message from checkDependency marks it as
   * a violation.
   */
  private List<ViolationRecord> collectViolations() {
    if(this.pages == null) {
      throw new IllegalStateException("Context not set!");
    }

    List<ViolationRecord> records = new ArrayList<ViolationRecord> ();
    LayeringSystem ls = (LayeringSystem)pages.get("layering-system-calculator");
    if(ls != null && ls.getDiagramCount() > 0) {
      CollabGraph g = (CollabGraph)pages.get("layering-collab-graph");
      CollabGraph baseline = (CollabGraph)pages.get("layering-baseline-graph");
      // regenerate violations
      CellContainer container = new CellContainer(ls, false) {
        @Override
        public boolean isExempt() {
          return ArchitectureViolationsTask.this.isExemptFromCheck();
        }
      };

      // Dependency weights for the container's calculation come from ViolationWeights below.
      container.setWeightStrategy(new ViolationWeights());

      if(verbose) {
        pages.out.println("Checking for violations");
      }
      EdgeIterator it = g.edges();

      while (it.hasNext()) {
        Edge e = it.next();
        ViolationRecord llsr = new ViolationRecord(e);
        String message =
          container.checkDependency(llsr, null);
        if (message != null) {
          llsr.setMessage(message);
          boolean newViolation = false;
          // Without a baseline, every violation is kept even when onlyNew is set, and newViolation
          // stays false.
          if (baseline != null) {

            // a violation is new when the baseline lacks either end or the edge between them
            NodeKey sourceHandle = baseline.findNode(e.from);
            if (sourceHandle == null) {
              newViolation = true;
            } else {
              NodeKey targetHandle = baseline.findNode(e.to);
              if (targetHandle == null) {
                newViolation = true;
              } else {
                if(sourceHandle.getEdgeTo(targetHandle) == null) {
                  newViolation = true;
                }
              }
            }
            if(onlyNew) {
              if(newViolation) {
                records.add(llsr);
              }
            } else {
              records.add(llsr);
            }
            // The flag is set even on records dropped by onlyNew. It is what isNew returns for the
            // XML reports.
            llsr.newViolation = newViolation;
          } else {
            records.add(llsr);
          }
        }
      }

      // calculate runs after every edge is checked and before writeReports, which reads the
      // container's counts and layerings.
      container.calculate();

      // Reports are written only when an output directory was given and it exists after mkdirs.
      if(outputDir != null) {
        File outputDirectory = new File(outputDir);
        outputDirectory.mkdirs();
        if(outputDirectory.exists() && outputDirectory.isDirectory()) {
          writeReports(container, outputDirectory);
        }
      }
    }

    return records;
  }

  /**
   * Carries the checker's message and two flags for one edge. violated is set through the violates
   * callback, and the weight is read live from the edge.
   */
  private class ViolationRecord
  extends RuntimeDependency {

    boolean violated;

    boolean newViolation;

    String message;

    ViolationRecord(Edge e) {
      super(e);
    }

    @Override
    public Element toElement() {
      return null;
    }

    @Override
    public boolean isNew() {
      return newViolation;
    }

    @Override
    public void violates(Object fromSID, Object toSID) {
      this.violated = true;
    }

    @Override
    public int getWeight() {
      return edge.getWeight();
    }

    @Override
    public String toString() {
      return edge.toString();
    }

    public void setMessage(String message) {
      this.message = message;
    }

    public String getMessage() {
      return this.message;
    }
  }

  /**
   * Gives each source weight 0 and each dependency one of two fixed constants: one when the record
   * is both violated and new, the other in every other case.
   */
  private class ViolationWeights
  extends WeightStrategy {
    @Override
    public int getSourceWeight(Object sourceSID) {
      return 0;
    }

    @Override
    public int getDependencyWeight(LSRDependency dep) {
      ViolationRecord vr = (ViolationRecord)dep;
      if(vr.violated && vr.isNew()) {
        return 16777216;
      }
      return 67108864;
    }
  }

  /**
   * Throws when the repository or project name is null or the depot is missing. A depot without a
   * diagrams element returns with nothing stored, so collectViolations later finds no layering
   * system and reports nothing.
   */
  private void loadLayeringSystem(Repository repository) {
    if (repository != null && projectName != null)
    {
        Depot project = repository.findDepotByName(projectName);
        if (project != null)
        {
            Element diagramsE = getDiagramsElement(project);
            if (diagramsE != null)
            {
            // The depot's element is converted by JdomBridge.toJdom1 before it is handed to
            // LayeringSystem.
            LayeringSystem ls = new LayeringSystem(
            com.miretra.assemblies.seaview.headless.JdomBridge.toJdom1(diagramsE), true);
            pages.put("layering-system-calculator", ls);
            }
            return;
        }
    }

    throw new S101HeadlessRuntimeException(
            "Project not found in repository. Please check for typos and case sensitivity.");
  }

  /**
   * Stores the dependency graph of the latest good snapshot of the depot as the baseline.
   * If the baselineLabel argument was used and is not "latest", the snapshot matching
   * "baselineLabel" is tried first; if it cannot be found, the latest good snapshot is used.
   * Then builds the collaboration view.
   * @param repository Repository
   * @return HiViewContext
   */
  private HiViewContext createCollaborationView(Repository repository) {

    // Without a repository or project name, no baseline is stored and the view comes from the
    // loader alone, so onlyNew keeps every violation.
    if (repository != null && projectName != null)
    {
      Snapshot snapshot = null;

      Depot depot = repository.findDepotByName(projectName);

      if (depot != null)
      {

        if (verbose) pages.out.println("Defaulting to latest baseline snapshot");
        snapshot = depot.getLatestGoodSnapshot();

        //If the baselineLabel argument exists and is not "Latest", attempt to use that as the baseline snapshot.
        if (baselineLabel != null && !baselineLabel.toLowerCase().equals("latest"))
        {
          pages.out.print("Trying to override latest baseline with " + baselineLabel);
        snapshot = depot.findSnapshotByLabel(baselineLabel);

        if (snapshot != null)
          {
          pages.out.println("... found " + baselineLabel);
        }
        else
          {
            pages.out.println("... reverting to latest good, didn't find " + baselineLabel);
            snapshot = depot.getLatestGoodSnapshot();
          }
        }

        if (snapshot != null) {
          snapshot.setFlagged(true);

          //extract the old dependencies to generate the baseline
          com.miretra.foundation.xb.XbSettings oldXS = (com.miretra.foundation.xb.XbSettings)snapshot.new XbBuilder().build();
          // The snapshot's own graph becomes the baseline that collectViolations and the
          // unassociated check compare against.
          pages.put("layering-baseline-graph", oldXS.graph);
        }

        if(snapshot != null && useBaselineTransforms) {
          if(verbose) pages.out.println("Importing transformations from baseline snapshot");
          ModelLoader loader = pages.getLoader(true);
          Snapshot old = snapshot;
          // Transformations and excludes are copied into the loader settings before the build
          // below, so they shape the current graph.
          loader.getSettings().setTransformations(old.getSettings().getTransformations());
        }

        if(snapshot != null && useBaselineExcludes) {
          if(verbose) pages.out.println("Importing excludes from baseline snapshot");
          ModelLoader loader = pages.getLoader(true);
          Snapshot old = snapshot;
          loader.getSettings().setExcludes(old.getSettings().getExcludes());
        }

      }
    }

    if(verbose) pages.out.println("Creating applied XBase");
    ModelLoader loader = pages.getLoader(true);
    XbSettings xs = (com.miretra.foundation.xb.XbSettings)loader.new XbBuilder().build();

    ModelContext model = pages.getModel(true);

    if(verbose) pages.out.println("Creating collaboration graph");
    HiViewContext context = ViewBuilder.build(xs, model.getViewConfig(), loader.getSettings());
    // This graph is the one whose edges collectViolations checks one by one.
    CollabGraph g = context.createCollabGraph(model.getGraph(), true);

    pages.put("layering-collab-graph", g);
    return context;
  }

  /**
   * Create a report for an already calculated CellsContainer
   * @param cellsContainer the calculated CellsContainer
   * @param outputDirectory the target directory
   */
  @SneakyThrows
  private void writeReports(CellContainer cellsContainer, File outputDirectory) {
    XMLPrinter diagramsXmlPrinter = null;
    FileOutputStream diagrams = null;
    // Failure to create either XML file only logs a warning, and that report is then skipped while
    // the images are still written.
    if(outputDir != null) {
      try {
        File xmlFile = new File(outputDirectory, getFilePrefix() + "diagrams.xml");
        if(xmlFile.getParentFile() != null) {
          xmlFile.getParentFile().mkdirs();
        }
        diagrams = new FileOutputStream(xmlFile);
        diagramsXmlPrinter = new XMLPrinter(diagrams);
        diagramsXmlPrinter.startElement("diagrams");
        diagramsXmlPrinter.attribute("domain", Branding.getBrand().getAppName());
        diagramsXmlPrinter.attribute("generated-at", new Date());
      } catch (Exception e) {
        HeadwayLogger.warning("Diagrams XML report could not be created. Error reported: "
                              + e.getMessage());
        diagramsXmlPrinter = null;
      }
    }

    XMLPrinter violationsXmlPrinter = null;
    FileOutputStream violations = null;
    if(outputDir != null) {
      try {
        File violationsXmlFile = new File(outputDir, getFilePrefix() + "violations.xml");
        if(violationsXmlFile.getParentFile() != null) {
          violationsXmlFile.getParentFile().mkdirs();
        }
        violations = new FileOutputStream(violationsXmlFile);
        violationsXmlPrinter = new XMLPrinter(violations);
        violationsXmlPrinter.startElement("architecture-violations");
        violationsXmlPrinter.attribute("domain", Branding.getBrand().getAppName());
        violationsXmlPrinter.attribute("count", cellsContainer.getViolationCount());
        violationsXmlPrinter.attribute("count-weighted", cellsContainer.getWeightedViolationCount());
      } catch (Exception e) {
        HeadwayLogger.warning("Violations XML report could not be created. Error reported: "
                              + e.getMessage());
        violationsXmlPrinter = null;
      }
    }

    for (int i = 0; i < cellsContainer.getLayeringCount(); i++) {

      // Images are numbered by layering index, for example diagram0.png, after any file prefix.
      File image = new File(outputDirectory, getFilePrefix() + "diagram" + i + ".png");
      RuntimeLayering cells = cellsContainer.getLayering(i);
      ModelContext model = pages.getModel(true);

      IDiagram d = model.createDiagram(cells);
      // A diagram entry is written only when a diagram could be created, but violations are listed
      // for every layering.
      if(d != null) {
        d.generateImage();
        d.saveToFile(image);

        if(diagramsXmlPrinter != null) {
          diagramsXmlPrinter.startElement("diagram");
          diagramsXmlPrinter.attribute("name", cells.getName());
          diagramsXmlPrinter.attribute("num-violations", cells.totalItems());
          diagramsXmlPrinter.attribute("num-weighted-violations", cells.totalLinks());
          diagramsXmlPrinter.attribute("image", image.getName());
          diagramsXmlPrinter.endElement("diagram");
        }
      }

      if(violationsXmlPrinter != null) {
        List violationsList = cells.getAllDependencies();
        for (int j = 0; j < violationsList.size(); j++) {
          LSRDependency dep = (LSRDependency)violationsList.get(j);
          violationsXmlPrinter.startElement("violation");
          violationsXmlPrinter.attribute("from", dep.getNavigatableSourceName());
          violationsXmlPrinter.attribute("to", dep.getNavigatableTargetName());
          violationsXmlPrinter.attribute("new", dep.isNew());
          violationsXmlPrinter.attribute("weight", dep.getWeight());
          violationsXmlPrinter.attribute("diagram", cells.getName());
          violationsXmlPrinter.endElement("violation");
        }
      }
    }

    // Each root element is closed before its stream, so an open file receives the closing tag.
    if(violationsXmlPrinter != null) {
      violationsXmlPrinter.endElement("architecture-violations");
      violations.close();
    }

    if(diagramsXmlPrinter != null) {
      diagramsXmlPrinter.endElement("diagrams");
      diagrams.close();
    }
  }

  /**
   * Subclasses can prefix the report and image file names. The empty default gives diagrams.xml
   * and violations.xml.
   */
  protected String getFilePrefix() {
    return "";
  }

  /**
   * Hook for where the repository diagrams are read from.
   */
  protected Element getDiagramsElement(Depot project) {
    return project.getDiagramsAsElement();
  }
}
