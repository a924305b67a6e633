/*
 * Checks a project's dependencies against the layering diagrams stored in a repository depot and
 * reports the violations from a headless run. execute reads the options, loads the diagram rule
 * set, builds the current collaboration graph and a baseline graph from a snapshot, then
 * collectViolations feeds each graph edge through a LayeringProcessor. These stages share their
 * results through attributes on the PageContext, so loadSystemCalculator and
 * buildCollaborationModel must run before collectViolations. Violations go to the console, an
 * optional report file, optional XML and PNG reports and optional JSON, and can end the run with a
 * runtime exception. An optional later pass lists items that no diagram element takes in.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.DependencyStyle;
import com.miretra.foundation.dependency.EdgeInfo;
import com.miretra.foundation.dependency.ViewLink;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.AssociationScope;
import com.miretra.foundation.layering.runtime.DependencyWeigher;
import com.miretra.foundation.layering.runtime.EdgeDependency;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LayeringDiagram;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.runtime.LayeringProcessor;
import com.miretra.foundation.restructuring.model.Counter;
import com.miretra.foundation.xb.XBase;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ProjectModel;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.ViewModel;
import com.miretra.seaview.pages.PageContext;
import com.miretra.seaview.pages.PageDiagramPainter;
import com.miretra.util.ResourceLocator;
import com.miretra.util.xml.XmlWriter;
import com.miretra.widgets.icons.ImageProvider;
import com.miretra.widgets.layering.DiagramPainter;
import com.miretra.widgets.layering.diagram.DiagramComponent;
import com.miretra.widgets.link.NodeLink;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.jdom.Element;

public class ArchitecturePublisher extends AbstractHeadlessOperation {
   
    /**
     * Carries the console output and the attributes "layering-system-calculator",
     * "layering-collab-graph" and "layering-baseline-graph" that the steps of execute hand to each
     * other; it is null after clearTasks.
     */
    private PageContext context;
    private Repository repository;

    /**
     * When true, only violations or unassociated items that the baseline graph does not already
     * hold are reported.
     */
    private boolean onlyNew;

    private String depotName;

    /**
     * Label of the snapshot to compare against; null, or "latest" in any letter case, keeps the
     * depot's latest snapshot.
     */
    private String baselineLabel;

    /**
     * Path of the text violations report; null means no report file is written.
     */
    private String violationsFile;

    /**
     * Directory for diagrams.xml, violations.xml and the diagram images; null means none of them
     * are written.
     */
    private String outputDir;

    /**
     * Path prefix handed to the JSON violation data; a trailing slash is added when it is
     * non-empty.
     */
    private String sourcePathname;
    
    private boolean useBaselineExcludes;

    private boolean useBaselineTransforms;

    private boolean verbose;

    private boolean failOnViolations;

    /**
     * Marker line printed to the console whenever violations or unassociated items are found;
     * stays empty unless the identifier-on-violation option is given.
     */
    private String identifierOnViolation = "";

    /**
     * Built on first use by getDiagramPainter and reused for every diagram image.
     */
    private PageDiagramPainter diagramPainter = null;
    
    public ArchitecturePublisher(String mode) {
        super(mode);
        // The context's root element is named after getName and its output goes to standard out.
        context = new PageContext(new Element(getName()), System.out);
        // execute only fails the run on violations while mode equals "build".
        setMode("build");
    }
    
    @Override
    protected void clearTasks() {
        // After this a later collectViolations call throws, because the context is null.
        context = null;
        repository = null;
    }

    @Override
    protected String getDescription() {
        return "Architecture";
    }

    @Override
    protected String getFeatureName() {
        return Branding.getBrand().getBrandedFeature(mode);
    }

    @Override
    protected void execute(HeadlessContext c) throws Exception {

        super.execute(c);

        // The repository must be open before loadSystemCalculator and buildCollaborationModel look
        // up the depot by name.
        repository = openRepository(c);

        onlyNew = getBooleanOption("onlyNew", false);
        depotName = getArgument("project", c);
        baselineLabel = getArgument("baseline", c);
        useBaselineTransforms = getBooleanOption("useBaselineTransforms", false);
        useBaselineExcludes = getBooleanOption("useBaselineExcludes", false);
        verbose = getBooleanOption("verbose", false);
        violationsFile = getArgument(outputFileOption, c);
        outputDir = getArgument(outputDirOption, c);

        // A missing option becomes the empty string, so the slash check and the JSON call never
        // receive null.
        sourcePathname = getArgument("source-pathname", c);
        if (sourcePathname == null) {
            sourcePathname = "";
        }

        // Failing on violations is the default; the option has to be set to false for a
        // report-only run.
        failOnViolations = getBooleanOption("fail-on-violations", true);
        if (hasOption("identifier-on-violation")) {
            identifierOnViolation = getArgument("identifier-on-violation", c);
        }

        // The spec is required because the context and the action settings are configured from it
        // before any graph is built.
        ProjectSpec spec = createProjectSpec(c);
        if (spec == null)
            throw new IllegalStateException("project-spec needs to be defined when publishing.");

        context.setAssembly(c.getApplication().getAssembly());
        context.setProjectSpec(spec);
        context.setRepository(repository);
        // Applied before buildCollaborationModel, so the project model built there sees these
        // settings.
        applyActionSettings(c, repository, depotName, spec);

        PrintWriter out = null;

        HeadwayLogger.info("Violations file: " + violationsFile);
        
        // set up the violations writer
        if (violationsFile != null) {
            try {
                File oFile = new File(violationsFile);
                // getAbsoluteFile gives a bare file name a parent directory; without it
                // getParentFile would return null.
                oFile.getAbsoluteFile().getParentFile().mkdirs();
                FileOutputStream oStream = new FileOutputStream(oFile);
                out = new PrintWriter(oStream);

                out.println("#########################################################");
                out.println("# " + Branding.getBrand().getAppName() + " Violations Report");
                out.println("# Depot: " + depotName);
                // The date uses the default locale's date format.
                out.println("# Date: " + DateFormat.getDateInstance().format(new Date()));
                out.println("#########################################################");

            } catch (Exception iox) {
                // Any failure leaves out null, so the run goes on and writeViolation prints only
                // to the console.
                HeadwayLogger.warning("Violations report could not be created. Error reported: " + iox.getMessage());
                out = null;
            }
        }
        
        // Stores the rule set under "layering-system-calculator" and throws if the depot name is
        // unknown.
        loadSystemCalculator(repository);

        // Also stores the collaboration and baseline graphs that collectViolations reads.
        DefaultKeys ik = buildCollaborationModel(repository);
        DependencyStyle style = ik.schema.getDependencyStyle();

        // EdgeDependency records for the JSON output, added alongside each violation line that is
        // written.
        List actualV = new ArrayList();

        // Empty when no rule set was stored, so the run then reports no violations.
        List l = collectViolations();
        if (l.size() > 0) {
            // Sum of the edge weights; for example, violating edges of weight 2, 1 and 4 give 7 in
            // the summary line.
            int totalWeightedV = 0;
            for (int i = 0; i < l.size(); i++) {
                ViolationDependency vd = (ViolationDependency) l.get(i);
                totalWeightedV += vd.edge.getWeight();
            }

            StringBuffer buf = new StringBuffer("There were " + l.size());
            if (onlyNew) {
                buf.append(" *new* ");
            }
            buf.append(" violation(s) found ");
            buf.append("(" + totalWeightedV + " being the sum of weighted violations).");

            context.out.println("================== " + Branding.getBrand().getAppName() + " violations ===========================");
            context.out.println(buf);
            context.out.println("======================================================================");

            // Detailed mode splits each violating edge into the dependencies merged into it.
            boolean detailed_violations = getBooleanOption("detailed", false);
            if (detailed_violations) {
                for (int i = 0; i < l.size(); i++) {
                    ViolationDependency vd = (ViolationDependency) l.get(i);
                    Edge edge = vd.edge;

                    // End 0 of an edge is its source and end 1 its target.
                    ViewNode src = ik.getViewNode(edge.getEnd((byte) 0));
                    ViewNode tar = ik.getViewNode(edge.getEnd((byte) 1));

                    if (src != null && tar != null) {

                        // The link between the two view nodes gives access to the view link, which
                        // lists the contributing edges.
                        NodeLink link = new NodeLink(src, tar);

                        if (link != null) {
                            ViewLink vLink = link.getViewLink();
                            if (vLink != null) {

                                @SuppressWarnings("unchecked")
                                List<Edge> contributors = vLink.getContributors();
                                if (contributors.size() > 0) {

                                    for (int j = 0; j < contributors.size(); j++) {
                                        Edge dep = contributors.get(j);
                                        // Each contributor is reported with weight 1, so an
                                        // aggregated edge with three contributors gives three
                                        // lines of weight 1; setWeight changes the contributor
                                        // edge itself.
                                        dep.setWeight(1);
                                        writeViolation(out, ik, dep);

                                        // Unlike the single-line report, these records also carry
                                        // the display names of both ends.
                                        EdgeDependency vd2 = new EdgeDependency(dep);
                                        vd2.setTypeLabel(style.getLabel(style.getType(dep)));
                                        vd2.setSourceName(ik.getViewNode(dep.getEnd((byte) 0)).getDisplayName(true));
                                        vd2.setTargetName(ik.getViewNode(dep.getEnd((byte) 1)).getDisplayName(true));
                                        actualV.add(vd2);
                                    }
                                    // Skips the single-line report for the aggregated edge once
                                    // its contributors are written.
                                    continue;
                                }
                            }
                        }
                    }
                    // normal reporting
                    EdgeDependency vd2 = new EdgeDependency(edge);
                    // Reached when an end has no view node, the link has no view link or no
                    // contributors; the aggregated edge is then reported with its own weight.
                    vd2.setTypeLabel(style.getLabel(style.getType(edge)));
                    actualV.add(vd2);
                    writeViolation(out, ik, edge);
                }
            } else {
                // Without detailed mode every violating edge is written once with its own weight.
                for (int i = 0; i < l.size(); i++) {
                    ViolationDependency vd = (ViolationDependency) l.get(i);
                    Edge edge = vd.edge;
                    // normal reporting
                    EdgeDependency vd2 = new EdgeDependency(edge);
                    vd2.setTypeLabel(style.getLabel(style.getType(edge)));
                    actualV.add(vd2);
                    writeViolation(out, ik, edge);
                }
            }
            if (verbose) {
                context.out.println("======================================================================");
            }
            // Closing and nulling the writer here means the close further down is skipped on this
            // path.
            if (out != null) {
                out.flush();
                out.close();
                out = null;
            }

            // For example, "src" becomes "src/".
            if (sourcePathname != "" && !sourcePathname.endsWith("/")) {
                sourcePathname += "/";
            }
            if (getArgument("json-output-file", c) != null) {
                c.getApplication().getAssembly().generateViolationData(ik, actualV, getArgument("json-output-file", c),
                        "JSON", getDescription(), sourcePathname,
                                getArgument("link-URL", c));
            }

            // Printed after the report is complete so it follows the violation lines.
            context.out.println(identifierOnViolation);

            // Thrown after the report, the JSON and the identifier are written, and it ends
            // execute, so the unassociated check does not run; in any other mode violations are
            // only reported.
            if (failOnViolations && mode.equals("build"))
                throw new S101HeadlessRuntimeException(buf.toString());

        } else {
            if (onlyNew) {
                context.out.println("[INFO] No *new* violations found.");
            } else {
                context.out.println("[INFO] No violations found.");
            }
        }

        // With no violations actualV is empty, so the JSON output lists none.
        if (getArgument("json-output-file", c) != null) {
            c.getApplication().getAssembly().generateViolationData(ik, actualV,
                    getArgument("json-output-file", c), "JSON",
                    getDescription(), sourcePathname,
                            getArgument("link-URL", c));
        }
        // The writer is still open here only when no violations were found, leaving the report
        // with just its header.
        if (out != null) {
            out.flush();
            out.close();
        }

        // check unassociated items
        boolean checkUnassociated = getBooleanOption("check-unassociated", false);
        // Lists collaboration-graph items that no element of the first layering diagram takes in;
        // it needs the rule set and both graphs that execute stored earlier.
        if (checkUnassociated) {
            LayeringSystem calc = (LayeringSystem) context.getAttribute("layering-system-calculator");
            if (calc != null && calc.getModelCount() > 0) {
                Graph collaborationGraph = (Graph) context.getAttribute("layering-collab-graph");
                Graph baselineGraph = (Graph) context.getAttribute("layering-baseline-graph");
                // A fresh processor over the same rule set, without the violation weigher.
                LayeringProcessor processor = new LayeringProcessor(calc, false);
                int count = 0;
                List<ViewNode> novelUItems = new ArrayList<ViewNode>();
                AssociationScope scope = new AssociationScope.UnassociatedAllScope();

                // Only diagram 0 is checked for unassociated items.
                if (processor.getDiagramCount() > 0) {
                    LayeringDiagram ld = processor.getDiagram(0);
                    EdgeInfo results = scope.collectItems(collaborationGraph, ld, null);
                    if (results.size() > 0) {
                        context.out.println("[INFO] Unassociated items found");

                        for (Iterator<ViewNode> itemsit = ((Iterable<ViewNode>) results).iterator(); itemsit.hasNext();) {
                            ViewNode item = itemsit.next();
                            if (item.isHidden()) {
                                continue;
                            }
                            // The count includes items later ignored as not new, so the numbering
                            // runs over all visible items; for example, items 1 and 3 can be
                            // listed with item 2 ignored.
                            count++;
                            // Baseline matching is by node key; without a baseline graph, or
                            // without onlyNew, every visible item counts as new.
                            if (baselineGraph != null && onlyNew) {
                                Object baselineResult = baselineGraph.findByKey(item.getKey());
                                if (baselineResult != null) {
                                    context.out.println("[INFO] " + count + ". " + item.getDisplayName(true) + " is NOT new. Ignoring.");
                                    continue;
                                }
                            }
                            // Keeps each item once, so the failure count is of distinct items.
                            if (!novelUItems.contains(item)) {
                                novelUItems.add(item);
                            }
                            context.out.println("[INFO] " + count + ". " + item.getDisplayName(true));
                        }
                    }
                }

                if (novelUItems.size() > 0) {

                    String msg = novelUItems.size() + " unassociated items found";
                    context.out.println(msg);
                    context.out.println(identifierOnViolation);
                    
                    // Unlike the violation check, this failure does not depend on the mode.
                    if (failOnViolations)
                        throw new S101HeadlessRuntimeException(msg);
                } else {
                    context.out.println("[INFO] No unassociated items to worry about.");
                }
            }
        }
    }
    
    /**
     * Returns the dependency type label that the source node's model schema gives the edge, or
     * "uses" when the source has no view node or any lookup throws.
     */
    public String describeUsage(DefaultKeys ik, Edge edge) {
        String rs = "uses";
        try {
            ViewNode vn = ik.getViewNode(edge.getEnd((byte) 0));

            // False when vn is null, which keeps the default label.
            if (vn instanceof ViewNode) {
                DependencyStyle st = vn.getModel().schema.getDependencyStyle();
                rs = st.getLabel(st.getType(edge));
            }

        } catch (Exception iox) {
        }
        return rs;
    }
    
    /**
     * Writes one violation as source, type label, target and weight, plus the edge's line number
     * when it has one (-1 means none). The console copy appears only when verbose; the file copy
     * appears when out is open and quotes the names, for example "A",uses,"B",2,17.
     */
    private void writeViolation(PrintWriter out, DefaultKeys ik, Edge edge) {
        if (verbose) {
            context.out.print(ik.getViewNode(edge.getEnd((byte) 0)).getDisplayName(true) + ","
                    + describeUsage(ik, edge) + ","
                    + ik.getViewNode(edge.getEnd((byte) 1)).getDisplayName(true) + ","
                    + edge.getWeight());
            
            if(edge.getLineNumber() > -1)
                context.out.print(" (lineno=" + edge.getLineNumber() + ")");
            context.out.println();
        }

        if (out != null) {
            out.print("\"" + ik.getViewNode(edge.getEnd((byte) 0)).getDisplayName(true) + "\","
                    + describeUsage(ik, edge) + ",\""
                    + ik.getViewNode(edge.getEnd((byte) 1)).getDisplayName(true) + "\","
                    + edge.getWeight());
            
            if(edge.getLineNumber() > -1) {
                out.print("," + edge.getLineNumber());
            }

            out.println();
        }
    }

    /**
     * Runs every collaboration-graph edge through a LayeringProcessor built from the stored rule
     * set and returns the violating ones as ViolationDependency objects. The list is empty when no
     * rule set or no diagram models were stored. File reports are written afterwards when
     * outputDir is set.
     */
    private List collectViolations() throws Exception {
        if (context == null)
            throw new IllegalStateException("Context not set!");

        List rs = new ArrayList();

        LayeringSystem calc = (LayeringSystem) context.getAttribute("layering-system-calculator");
        if (calc != null && calc.getModelCount() > 0) {
            Graph collaborationGraph = (Graph) context.getAttribute("layering-collab-graph");
            Graph baselineGraph = (Graph) context.getAttribute("layering-baseline-graph");
            LayeringProcessor processor = new LayeringProcessor(calc, false);
            // WeightCalculator assigns each dependency's weight during processing.
            processor.setWeigher(new WeightCalculator());

            if (verbose)
                context.out.println("Checking for violations");

            for (EdgeIterator deps = collaborationGraph.edges(); deps.hasNext();) {
                Edge dependency = deps.next();
                ViolationDependency listener = new ViolationDependency(dependency);

                // The processor calls back into the listener while it processes the edge, which is
                // how the violated flag gets set.
                boolean isViolation = processor.process(listener);
                if (isViolation) {
                    if (baselineGraph != null) {
                        // A violation is new when the baseline lacks the source node, lacks the
                        // target node, or has no edge between them.
                        boolean newViolation = false;
                        // obtain nodes from incoming dependency
                        GraphNode fromNode = baselineGraph.findNode(dependency.source);
                        if (fromNode == null) {
                            newViolation = true;
                        } else {
                            GraphNode toNode = baselineGraph.findNode(dependency.target);
                            if (toNode == null || !(fromNode.getEdgeTo(toNode) != null)) {
                                newViolation = true;
                            }
                        }
                        if (onlyNew) {
                            if (newViolation) {
                                rs.add(listener);
                            }
                        } else {
                            rs.add(listener);
                        }
                        // Without a baseline graph isNewViolation stays false, so the XML report
                        // marks no violation as new.
                        listener.isNewViolation = newViolation;
                    } else {
                        rs.add(listener);
                    }
                }
            }

            // Processing is finished before writeReports reads diagram counts and violation lists.
            processor.finish();

            if (outputDir != null) {
                File f = new File(outputDir);
                f.mkdirs();
                // Reports are skipped when the path cannot be made into a directory, such as when
                // it names an existing file.
                if (f.exists() && f.isDirectory()) {
                    writeReports(processor, f);
                }
            }
        }

        return rs;

    }

    /**
     * Builds the layering rule set from the depot's stored diagrams, converted to JDOM 1 form, and
     * stores it for collectViolations; if the depot has no diagrams element, no rule set is stored
     * and no violations are found.
     */
    private void loadSystemCalculator(Repository repository) throws Exception {
        Depot depot = repository.getDepot(depotName);
        if (depot != null) {
            Element el = JdomBridge.toJdom1(depot.getDiagramsAsElement());
            if (el != null) {
                LayeringSystem rs = new LayeringSystem(el, true);
                context.setAttribute("layering-system-calculator", rs);
            }
        } else {
            throw new S101HeadlessRuntimeException("Project not found in repository. Please check for typos and case sensitivity.");
        }
    }

    /**
     * Picks a baseline snapshot and stores its graph, optionally copies its transformations and
     * excludes into the current project settings, then builds the current model and its
     * collaboration graph. It returns the keyed model that execute uses for display names and type
     * labels.
     */
    private DefaultKeys buildCollaborationModel(Repository repository) throws Exception {

        Depot depot = null;
        Snapshot baseline = null;

        depot = repository.getDepot(depotName);
        if (depot != null) {
            if (verbose)
                context.out.println("Defaulting to latest baseline snapshot");
            baseline = depot.getLatestSnapshot();
            // A label such as "LATEST" keeps the latest snapshot; an unknown label falls back to
            // it with a console notice.
            if (baselineLabel != null && !baselineLabel.toLowerCase().equals("latest")) {
                context.out.print("Trying to override latest baseline with " + baselineLabel);
                baseline = depot.findSnapshotByLabel(baselineLabel);
                if (baseline != null) {
                    context.out.println("... found " + baselineLabel);
                } else {
                    // revert
                    context.out.println("... reverting to latest, didn't find " + baselineLabel);
                    baseline = depot.getLatestSnapshot();
                }
            }
            if (baseline != null) {
                baseline.setLiteView(true);
                XBase xb = (XBase) baseline.new XBaseBuilder().build();
                Graph baselineGraph = xb.graph;
                context.setAttribute("layering-baseline-graph", baselineGraph);
            }
            // Copied before riContext is built below, so these settings shape the current
            // collaboration graph.
            if (baseline != null && useBaselineTransforms) {
                if (verbose)
                    context.out.println("Importing transformations from baseline snapshot");
                context.getProjectModel(true).getSettings().setTransformations(baseline.getSettings().getTransformations());
            }
            if (baseline != null && useBaselineExcludes) {
                if (verbose) {
                    context.out.println("Importing excludes from baseline snapshot");
                }
                context.getProjectModel(true).getSettings().setExcludes(baseline.getSettings().getExcludes());
            }
        }

        if (verbose)
            context.out.println("Creating applied XBase");

        ProjectModel riContext = context.getProjectModel(true);
        XBase rixb = (XBase) riContext.new XBaseBuilder().build();
        ViewModel ri = context.getViewModel(true);

        if (verbose)
            context.out.println("Creating collaboration graph");

        // Combines the applied XBase, the view hierarchy and the settings; the graph is then cut
        // with the view model's collaboration slicer.
        DefaultKeys ik = Counter.build(rixb, ri.getHierarchy(), riContext.getSettings());
        Graph collaborationGraph = ik.buildGraph(ri.getCollaborationSlicer(), true);
        context.setAttribute("layering-collab-graph", collaborationGraph);

        return ik;
    }
    
    /**
     * Listener for one collaboration edge: violates marks it as violated, and collectViolations
     * sets isNewViolation after processing. Its weight is the wrapped edge's weight, and toElement
     * returns null, so it has no XML form of its own.
     */
    private class ViolationDependency extends EdgeDependency {

        boolean violated;
        boolean isNewViolation;

        ViolationDependency(Edge edge) {
            super(edge);
        }

        @Override
        public org.jdom2.Element toElement() {
            return null;
        }

        @Override
        public boolean isNew() {
            return isNewViolation;
        }

        @Override
        public void violates(LayeringElement element, LayeringDiagram diagram) {
            violated = true;
        }

        @Override
        public int getWeight() {
            return edge.getWeight();
        }

        @Override
        public String toString() {
            return edge.toString();
        }

    }

    // new violations are weighted apart from the others
    private class WeightCalculator extends DependencyWeigher {
        /**
         * Objects other than dependencies weigh nothing.
         */
        @Override
        public int weigh(Object user) {
            return 0;
        }

        /**
         * A dependency that is both flagged violated and new gets 0x01000000; every other one gets
         * 0x04000000, which is four times as large.
         */
        @Override
        public int weighDependency(LSRDependency listener) {
            ViolationDependency vd = (ViolationDependency) listener;
            if (vd.violated && vd.isNew()) {
                return 0x01000000;
            } else {
                return 0x04000000;
            }
        }
    }

    /**
     * Creates the painter on the first call, with images resolved from /images/ and exporting
     * switched on; later calls reuse it.
     */
    private DiagramPainter getDiagramPainter() throws Exception {
        if (diagramPainter == null) {
            ResourceLocator root = ResourceLocator.getDefault().resolve(
                    "/images/");
            ImageProvider el = new ImageProvider(root);
            diagramPainter = new PageDiagramPainter(context.getViewModel(true),
                    el, false);
            diagramPainter.setExporting(true);
        }
        return diagramPainter;
    }

    /**
     * Writes diagrams.xml and violations.xml to the output directory, plus one diagramN.png per
     * layering diagram, numbered from 0. Either XML file is skipped, with a warning, if it cannot
     * be opened; images are attempted for every diagram.
     */
    private void writeReports(LayeringProcessor processor, File dir) throws Exception {

        FileOutputStream fouOS = null;
        XmlWriter xml_os = null;

        if (outputDir != null) {
            try {
                File xml_f = new File(dir, "diagrams.xml");
                xml_f.getParentFile().mkdirs();
                fouOS = new FileOutputStream(xml_f);
                xml_os = new XmlWriter(fouOS);
                xml_os.startElement("diagrams");
                xml_os.addAttribute("domain", Branding.getBrand().getAppName());
                xml_os.addAttribute("generated-at", new Date());
            } catch (Exception iox) {
                HeadwayLogger.warning("Diagrams XML report could not be created. Error reported: " + iox.getMessage());
                xml_os = null;
            }
        }

        FileOutputStream fos = null;
        XmlWriter xfos = null;
        if (outputDir != null) {
            try {
                File xmlViolationsFile = new File(outputDir, "violations.xml");
                xmlViolationsFile.getParentFile().mkdirs();
                fos = new FileOutputStream(xmlViolationsFile);
                xfos = new XmlWriter(fos);

                xfos.startElement("architecture-violations");
                xfos.addAttribute("domain", Branding.getBrand().getAppName());
                // The totals come from the processor, which was finished before this call.
                xfos.addAttribute("count", processor.getViolationCount());
                xfos.addAttribute("count-weighted", processor.getWeightedViolationCount());
            } catch (Exception iox) {
                HeadwayLogger.warning("Violations XML report could not be created. Error reported: " + iox.getMessage());
                xfos = null;
            }
        }

        int diagramsCount = processor.getDiagramCount();
        for (int i = 0; i < diagramsCount; i++) {
            // For example diagram0.png for the first diagram; the same name is recorded in
            // diagrams.xml.
            File imageFile = new File(dir, "diagram" + i + ".png");

            FileOutputStream fldiagramOS = new FileOutputStream(imageFile);

            LayeringDiagram ld = processor.getDiagram(i);

            DiagramComponent c = new DiagramComponent(ld, null, null,
                    getDiagramPainter(), true, null);

            // Sizing, addNotify and validate lay out the component without a window, so printAll
            // can paint it into the image.
            c.setSize(c.getPreferredSize());
            c.addNotify();
            c.setVisible(true);
            c.validate();
            BufferedImage image = new BufferedImage(c.getWidth(), c
                    .getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.createGraphics();
            c.printAll(g);

            try {
                // A failed image write is only logged, and the loop goes on to the next diagram.
                ImageIO.write(image, "png", fldiagramOS);
            } catch (IOException iox) {
                HeadwayLogger.warning(iox.getMessage());
            }
            g.dispose();

            if (xml_os != null) {
                xml_os.startElement("diagram");
                xml_os.addAttribute("name", ld.getName());
                xml_os.addAttribute("num-violations", ld.getViolationCount());
                xml_os.addAttribute("num-weighted-violations", ld.getWeightedViolationCount());
                xml_os.addAttribute("image", imageFile.getName());
                xml_os.endElement("diagram");
            }

            if (xfos != null) {
                List dependencies = ld.getViolations();
                for (int j = 0; j < dependencies.size(); j++) {
                    LSRDependency dep = (LSRDependency) dependencies.get(j);
                    xfos.startElement("violation");
                    xfos.addAttribute("from", dep.getNavigatableSourceName());
                    xfos.addAttribute("to", dep.getNavigatableTargetName());
                    xfos.addAttribute("new", dep.isNew());
                    xfos.addAttribute("weight", dep.getWeight());
                    // Each violation element names the diagram it was found in.
                    xfos.addAttribute("diagram", ld.getName());
                    xfos.endElement("violation");
                }
            }
        }

        // Closing tags are written before the streams are closed.
        if (xfos != null) {
            xfos.endElement("architecture-violations");
            fos.close();
        }

        if (xml_os != null) {
            xml_os.endElement("diagrams");
            fouOS.close();
        }
    }

}
