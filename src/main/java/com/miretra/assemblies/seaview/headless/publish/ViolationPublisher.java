/*
 * Checks a project's dependency graph against layering diagrams and reports the edges that break
 * them. Results go to the console, to an optional XML file, to optional PNG images of the diagrams
 * and to an optional JSON report. execute reads the options, then loads the layering system either
 * from the named depot in a repository or from the project file. It next builds a collaboration
 * graph, plus a baseline graph from a snapshot when onlyNew is set, and finally collects
 * violations and writes the outputs. The steps share state through the ViewContext attributes
 * "layering-system-calculator", "layering-collab-graph" and "layering-baseline-graph", which are
 * filled before collectViolations reads them. Protected hooks let subclasses change the diagram
 * option name, layering source, diagrams element, file prefix and baseline mode.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.S101HeadlessRuntimeException;
import com.miretra.brands.Branding;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EdgeTypes;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.EdgeViolation;
import com.miretra.foundation.layering.runtime.LayeringViolation;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.pair.ObjectPair;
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
import com.miretra.util.base.Referent;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

public class ViolationPublisher extends AbstractTask {

  /**
   * Resolved in loadOptions; when null, the depot lookups for diagrams and the baseline are
   * skipped.
   */
  protected Repository repository;

  // e.g. the project name
  protected String depotName;

  // If using a baseline
  protected String baselineLabel;

  // Settings
  protected String outputFile;
  protected boolean onlyNew;
  protected boolean useProjectFileDiagrams;
  protected boolean useBaselineTransforms;
  protected boolean useBaselineExcludes;

  protected ConfigSource runContext;

  /**
   * Printed under the console header of a violation report; empty unless identifier-on-violation
   * is given.
   */
  protected String violationIdentifier = "";

  protected ViewContext context;



  public ViolationPublisher(String originalTask) {
    super(originalTask);
    context =  new ViewContext(new Element(super.getType()), System.out);
    // execute reads identifier-on-violation again with the run's config source, and that value is
    // the one printed.
    if (hasArgument("identifier-on-violation")) {
      violationIdentifier = this.getOptionalArgument("identifier-on-violation", runContext);
    }
  }


  // ======================================================================
  // Public methods

  @Override
  public void reset() {
    context = null;
    repository = null;
  }

  /**
   * Passed as the format code to the language pack's JSON violation writer; subclasses may return
   * another code.
   */
  public String getFormatCode() {
    return "AA";
  }

  @Override
  public String getTitle() {
    return null;
  }

  /**
   * Subclasses may override this to use another option name.
   *
   * @return the name of the argument specifying whether to use project file diagrams
   */
  protected String getDiagramOptionName() {
    return "useProjectFileDiagrams";
  }

  /**
   * With project-file diagrams, the "project" argument is optional and the repository is resolved
   * with the flag false. Otherwise the project is required and the flag is true. onlyNew and the
   * two baseline switches default to false, and baseline defaults to null.
   */
  protected void loadOptions(ConfigSource context) {
    this.useProjectFileDiagrams = getBooleanArgument(getDiagramOptionName(), false);
    if (useProjectFileDiagrams) {
      repository = resolveRepository(context, false, null);
    } else {
      repository = resolveRepository(context, true, null);
    }
    this.depotName = getArgumentValue("project", context, !useProjectFileDiagrams);
    this.onlyNew = getBooleanArgument("onlyNew", false);
    this.baselineLabel = getOptionalArgument("baseline", context);
    this.useBaselineTransforms = getBooleanArgument("useBaselineTransforms", false);
    this.useBaselineExcludes = getBooleanArgument("useBaselineExcludes", false);
  }

  // The layering system defined in the loader's project spec; subclasses may override this
  protected LayeringSystem getLayeringSystem2(ModelLoader loader) {
    return loader.getProjectSpec().getLayeringSystem();
  }

  /**
   * Subclasses may override this.
   */
  public boolean isBaselineOnly() {
    // Returned by the CellContainer's isBaselineMode in collectViolations.
    return false;
  }

  @Override
  public void execute(ConfigSource context) {
    super.execute(context);
    loadOptions(context);
    
    if (this.hasArgument("identifier-on-violation")) {
      this.violationIdentifier = this.getOptionalArgument("identifier-on-violation", context);
    }

    LocalProject project = loadProject(context);
    if (project == null) {
      throw new IllegalStateException("project-spec needs to be defined when publishing.");
    }
    
    this.context.setLanguagePack(context.getEnvironment().getLanguagePack());
    this.context.setProject(project);
    
    if (this.repository != null) {
      this.context.setRepository(this.repository);
    }

    // Runs before any model is loaded by this task in buildViolationGraph.
    applyRestructuring(context, repository, depotName, project,
                       useProjectFileDiagrams);

    PrintWriter w = null;
    Element root = new Element("architecture-violations");
    Document doc = new Document(root);
    // Read before collectViolations runs, because that method writes the diagram images into this
    // file's directory.
    this.outputFile = getOptionalArgument("output-file", context);
    if (this.outputFile != null) {
      try {
        File f = new File(outputFile);
        HeadwayLogger.info("Target file: " + f.getCanonicalPath());
        if (f.getParentFile() != null) {
          f.getParentFile().mkdirs();
        }
        // The writer is opened now, but the XML is written only after all violations are gathered.
        // A failure to open it becomes an IllegalArgumentException.
        w = new PrintWriter(f);
      }
      catch (Exception e) {
        w = null;
        throw new IllegalArgumentException("Architecture violations cannot be calculated.");
      }
    }


    // One of two sources fills "layering-system-calculator": the depot's diagrams in the
    // repository, or the project spec's layering system. If the repository lookup finds nothing,
    // the attribute stays unset and collectViolations returns an empty list.
    if (!useProjectFileDiagrams) {
      loadLayeringFromRepository(repository);
    }
    else {
      // The models and diagrams are from the project file.
      LayeringSystem layering = getLayeringSystem2(project);
      if (layering == null) {
        throw new S101HeadlessRuntimeException("No diagrams found in project file.");
      }
      this.context.setAttribute("layering-system-calculator", layering);
    }


    // Now make the collab graph
    HiViewContext hvm = buildViolationGraph(repository);

    List<Violation> violations = collectViolations();
    List<LayeringViolation> lviolations = new ArrayList<LayeringViolation>(); 
    // Counts violations before the detailed expansion, so detailed output can contain more
    // violation elements than this number.
    root.setAttribute("violationCount", "" + violations.size());
    LayeringSystem layeringSystem = (LayeringSystem) this.context.getAttribute("layering-system-calculator");
    root.setAttribute("num-models", "" + (layeringSystem == null ? 0 : layeringSystem.getModelCount()));

    if (violations.size() > 0) {
      // Sums the weights. For example, two violations weighing 2 and 3 give "There were 2
      // violation(s) found (5 being the sum of weighted violations)."
      int total = 0;
      for (int i = 0; i < violations.size(); i++) {
        Violation violation = violations.get(i);
        total += violation.getWeight();
      }
      StringBuffer header = new StringBuffer("There were " + violations.size());
      if (onlyNew) {
        header.append(" *new* ");
      }
      header.append(" violation(s) found ");
      header.append("(" + total + " being the sum of weighted violations).");

      this.context.out.println("================== "
              + Branding.getBrand().getAppName()
              + " violations ===========================");
      this.context.out.println(header);
      this.context.out.println(this.violationIdentifier);
      this.context.out.println("======================================================================");

      boolean detailed = getBooleanArgument("detailed", false);
      for (int i = 0; i < violations.size(); i++) {
        Violation violation = violations.get(i);
        Edge violatedEdge = violation.edge;
        // In detailed mode, a violation whose endpoints are both view objects is replaced by the
        // underlying edges of their pair, each carrying the parent's label and new flag. The
        // continue then skips the aggregate edge. If either object is missing or the pair has no
        // edges, the aggregate violation is reported as it is.
        if (detailed) {
          HiViewObject fromObject = hvm.findObject(violatedEdge.getNode((byte) 0));
          HiViewObject toObject = hvm.findObject(violatedEdge.getNode((byte) 1));
          // These may not be in the tree
          if (fromObject != null && toObject != null) {
            ObjectPair paired = new ObjectPair(fromObject, toObject);
            if (paired != null) {
              PairBase pb = paired.getPair();
              if (pb != null) {
                List<Edge> multiEdges = pb.getEdges();
                if (multiEdges.size() > 0) {
                  for (int j = 0; j < multiEdges.size(); j++) {
                    Edge edge = multiEdges.get(j);
                    // Sets the weight on the edge object itself; the weight attribute written next
                    // reads this value.
                    edge.setWeight(1);
                    addViolationElement(root, edge, violation);
                    
                    Violation edgeViolation = new Violation(edge);
                    edgeViolation.setLabel(violation.getLabel());
                    edgeViolation.isNew = violation.isNew;
                    lviolations.add(new LayeringViolation(edgeViolation, violation.getLabel()));
                  }
                  continue;
                }
              }
            }
          } 
        }

        lviolations.add(new LayeringViolation(violation, violation.getLabel()));
        addViolationElement(root, violatedEdge, violation);
      }

    } else {
      if (onlyNew) {
        this.context.out.println("[INFO] No *new* violations found.");
      } else {
        this.context.out.println("[INFO] No violations found.");
      }
    }

    // The XML is written only when output-file was given; lviolations feeds the JSON report below
    // instead.
    if (w != null) {
      if (doc != null) {
        XmlUtil.outputter.output(doc, w);
      }
      w.close();
    }
    

    // The JSON report does not depend on the XML file; it is produced by the language pack's
    // writer with the optional source pathname and link URL.
    if (getOptionalArgument("json-output-file", context) != null) {
      context.getEnvironment().getLanguagePack().writeViolations(hvm, lviolations,
        getOptionalArgument("json-output-file", context), "JSON", this.getFormatCode(), getOptionalArgument("source-pathname", context),
        getOptionalArgument("link-URL", context), null, null);
    }
    
  }

  /**
   * Builds one violation element holding the endpoint node names, the edge type label, the new
   * flag, the edge weight and the diagram label. A lineno attribute is added only when the line
   * number is not negative.
   */
  private void addViolationElement(Element root, Edge violatedEdge, Violation violation) {
    Element e = new Element("violation");
    e.setAttribute("from", violatedEdge.getNode((byte) 0)
        .getName());
    String type = getViolationType(violatedEdge);
    e.setAttribute("type", type);
    e.setAttribute("to", violatedEdge.getNode((byte) 1)
        .getName());
    e.setAttribute("new", "" + violation.isNew);
    e.setAttribute("weight", violatedEdge.getWeight() + "");

    e.setAttribute("diagram", "" + violation.getLabel());
    if (violatedEdge.getLineNumber() > -1) {
      e.setAttribute("lineno", violatedEdge.getLineNumber() + "");
    }
    root.addContent(e);
  }
  
  /**
   * Reads the edge type label through the view hierarchy of the source node. If that node's
   * referent is not a HiViewObject, or any lookup throws, the default "uses" is returned.
   */
  public String getViolationType(Edge e) {
    String type = "uses";
    try {
      Referent referent = e
          .getNode((byte) 0).referent;
      HiViewObject from;
      if (referent instanceof HiViewObject) {
        from = (HiViewObject) referent;
        EdgeTypes types = from.getHierarchy().root.getEdgeTypes();
        type = types.getLabel(types
            .getType(e));
      }
    } catch (Exception e1) {
    }
    return type;
  }

  /**
   * Collect the violations by iterating over the edges in the collab graph.
   * When a baseline graph is present, only edges that are not in the baseline are reported.
   * See {@link #buildViolationGraph(Repository)}.
   *
   * @return A list of violations.
   */
  private List<Violation> collectViolations() {

    if (this.context == null) {
      throw new IllegalStateException("Context not set!");
    }
    
    List<Violation> violations = new ArrayList<Violation>();

    LayeringSystem layeringSystem = (LayeringSystem) this.context.getAttribute("layering-system-calculator");
    // The layering check runs only when a layering system with at least one model exists.
    // Otherwise the list stays empty and no images are written.
    if (layeringSystem != null && layeringSystem.getModelCount() > 0) {
      CollabGraph collabGraph = (CollabGraph) this.context.getAttribute("layering-collab-graph");
      CollabGraph baseline = (CollabGraph) this.context.getAttribute("layering-baseline-graph");

      // An anonymous subclass, so that the container's baseline mode follows isBaselineOnly, which
      // subclasses may override.
      CellContainer cellContainer = new CellContainer(layeringSystem, false) {
        @Override
        public boolean isBaselineMode() {
          return ViolationPublisher.this.isBaselineOnly();
        }
      };

      for (EdgeIterator ei = collabGraph.edges(); ei.hasNext();) {
        Edge edge = ei.next();
        Violation violation = new Violation(edge);
        // A non-null label names the diagram the edge breaks; null means the edge is allowed.
        final String label = cellContainer.checkViolation(violation, null);
        if (label != null) {
          violation.setLabel(label);
          // With a baseline graph, a violation is kept only if it is new: its source node or its
          // target node is missing from the baseline, or the baseline has no edge between them.
          // Without a baseline, every violation is kept and isNew stays false.
          if (baseline != null) {
            boolean isNew = false;
            NodeKey from = baseline.findNode(edge.from);
            if (from == null) {
              isNew = true;
            } else {
              NodeKey to = baseline.findNode(edge.to);
              if (to == null || from.getEdgeTo(to) == null) {
                isNew = true;
              }
            }
            if (isNew) {
              violations.add(violation);
              violation.isNew = true;
            }
          }
          else {
            violations.add(violation);
          }
        }
      }

      // Save the diagram images next to the output file
      if (this.outputFile != null) {
        // getParentFile returns null for a bare file name; java.io.File then resolves the image
        // names against the working directory.
        File outputFile = new File(this.outputFile);
        writeDiagramImages(cellContainer, outputFile.getParentFile());
      }
    }

    return violations;
  }

  protected String getFilePrefix() {
    return "";
  }

  /**
   * Writes one image per layering, named prefix + "diagram" + index + ".png"; with the empty
   * default prefix that gives diagram0.png, diagram1.png and so on. Layerings with no diagram in
   * the model context are skipped.
   */
  private void writeDiagramImages(CellContainer container, File parentDir) {
    for (int i = 0; i < container.getLayeringCount(); i++) {
      RuntimeLayering r = container.getLayering(i);
      String fName = this.getFilePrefix()+"diagram" + i + ".png";
      File imageFile = new File(parentDir, fName);
      IDiagram liDiagram = this.context.getModelContext(true)
          .getDiagram(r);
      if (liDiagram != null) {
        liDiagram.generateImage();
        liDiagram.saveToFile(imageFile);
      }
    }
  }

  /**
   * Load the layering system calculator from the diagrams of the named depot,
   * if the repository is non null and the depot exists.
   */
  private void loadLayeringFromRepository(Repository repository) {
    // A missing repository, depot or diagrams element leaves the attribute unset without an error.
    if (repository != null) {
      Depot depot = repository.findDepotByName(depotName);
      if (depot != null) {
        Element diagrams = getDiagramsElement(depot);
        if (diagrams != null) {
          LayeringSystem layeringSystem = new LayeringSystem(com.miretra.assemblies.seaview.headless.JdomBridge.toJdom1(diagrams), true);
          context.setAttribute("layering-system-calculator", layeringSystem);
        }
      }
    }
  }

  protected Element getDiagramsElement(Depot depot) {
    return depot.getDiagramsAsElement();
  }

  /**
   * Load the collab graph ("layering-collab-graph") and, if only new violations are wanted,
   * the baseline collab graph ("layering-baseline-graph") and put these into the context.
   *
   * @param repository the repository holding the baseline snapshot, may be null
   * @return the view of the current model
   */
  private HiViewContext buildViolationGraph(Repository repository) {
    final boolean detailed = getBooleanArgument("detailed", false);
    if (repository != null) {
      Depot depot = null;
      depot = repository.findDepotByName(depotName);
      if (depot != null) {
        // Picks the baseline snapshot. The latest good snapshot is used by default and for the
        // label "latest" in any case. Any other label is looked up and, if no snapshot has it, the
        // latest good snapshot is used.
        Snapshot baseSnapshot = depot.getLatestGoodSnapshot();
        if (baselineLabel != null) {
          if (!baselineLabel.toLowerCase()
              .equals("latest")) {
            baseSnapshot = depot.findSnapshotByLabel(baselineLabel);
            if (baseSnapshot == null) {
              baseSnapshot = depot.getLatestGoodSnapshot();
            }
          }
        }
        if (baseSnapshot != null) {
          // The baseline graph is loaded only for onlyNew, so collectViolations filters down to
          // new violations only in that case. The snapshot is flagged only outside detailed mode.
          if (onlyNew) {            
            if (!detailed) {
              baseSnapshot.setFlagged(true);
            }
            XbSettings setts = (XbSettings) baseSnapshot.new Loader().load();

            CollabGraph collab = setts.graph;            
            
            context.setAttribute("layering-baseline-graph", collab);
          }
          
          // Baseline transformations and excludes are copied into the current project spec before
          // the current model is loaded below, so that load sees them.
          if (useBaselineTransforms) {
            Element transform = baseSnapshot.getProjectSpec().getTransformations();            
            context.getModelLoader(true).getProjectSpec().setTransformations(transform);
          }
          
          if (useBaselineExcludes) {
            Element exclude = baseSnapshot.getProjectSpec().getExcludes();
            context.getModelLoader(true).getProjectSpec().setExcludes(exclude);
          }
        }
      }
    }

    ModelLoader modelLoader = this.context.getModelLoader(true);
    XbSettings settings2 = (XbSettings) modelLoader.new Loader().load();
    ModelContext ctx = this.context.getModelContext(true);
    HiViewContext hvm = com.miretra.foundation.restructuring.core.Restructurer.createView(settings2, ctx.getViewRoot(), modelLoader.getProjectSpec());

    // Load the collab graph or the detailed graph
    CollabGraph collab;
    // The graph level follows the detailed argument: summary level by default, detail level when
    // detailed is set. The same argument drives the per-edge expansion in execute.
    if (!detailed) {
      collab = hvm.buildCollabGraph(ctx.getSummaryLevel(), true);
    } else {
      collab = hvm.buildCollabGraph(ctx.getDetailLevel(), true);
    }

    context.setAttribute("layering-collab-graph", collab);
    
    return hvm;
  }

  /**
   * Edge violation that records the label of the violated diagram and whether it is new.
   */
  private class Violation extends EdgeViolation {

    /**
     * label stays empty unless the edge breaks a diagram. isNew is set only when a baseline graph
     * lacks the edge or its endpoints.
     */
    String label = "";
    boolean isNew = false;

    Violation(Edge edge) {
      super(edge);
    }

    @Override
    public Element toElement() {
      return null;
    }    

    @Override
    public void violates(Object tag, Object summarizeKey) {
      // do nothing
    }

    @Override
    public int getWeight() {
      // Read from the edge each time, so it reflects any later change to that edge's weight.
      return edge.getWeight();
    }

    @Override
    public String toString() {
      return edge.toString();
    }

    @Override
    public String getDescription() {
      // Returns the edge type label, or "uses" when no label can be found.
      return getViolationType(edge);
    }
    
    public void setLabel(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

  }



}
