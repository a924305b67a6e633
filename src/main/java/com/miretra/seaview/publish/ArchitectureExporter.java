/*
 * Publishes a static architecture report: for every diagram in the layering definition it counts
 * which model edges break that diagram's rules, writes each diagram's image, and writes one
 * violations.xml listing the results. writeStaticReport passes each edge through
 * ViolationDependency into CellContainer.violates and gathers per-diagram results in
 * DiagramSummary objects before it writes the images and the XML. Output goes to snapshot entries
 * when a Snapshot is given. Otherwise it goes to temp files that createTempStream registers as
 * parts of the multipart builder and appends to the caller's list.
 */
package com.miretra.seaview.publish;

import com.miretra.brands.Branding;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.layering.LayeringDefinition;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.modules.MSModule;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.StreamUtil;
import com.miretra.util.xml.XmlUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.jdom2.Document;
import org.jdom2.Element;

public class ArchitectureExporter {

    /**
     * Built once at class load from the current brand's abbreviated name, surrounded by
     * underscores.
     */
    public static String brandToken = "_" + Branding.getBrand().getAbbrevName() + "_";
    /**
     * Appended to every temp file prefix made by createTempStream, so those temp files share a
     * common marker in their names.
     */
    public static String tempFileMarker = "_981276345_";

    /**
     * Accumulates one diagram's violation counts alongside the diagram element that receives its
     * violated-rule children.
     */
    public static class DiagramSummary {
        int violationCount;
        int weightedViolations;
        Element element;

        public DiagramSummary(LayeringModel diagram) {
            violationCount = 0;
            weightedViolations = 0;
            element = new Element("diagram");
            // A missing name falls back to "Unnamed"; a missing description leaves the attribute
            // out entirely.
            if (diagram.getName() != null)
                element.setAttribute("name", diagram.getName());
            else
                element.setAttribute("name", "Unnamed");
            if (diagram.getDescription() != null)
                element.setAttribute("description", diagram.getDescription());
        }
    }

    /**
     * Does nothing when the view has no layering definition. Images are named Diagram<index>.png
     * and the report violations.xml; with a null snapshot both become uncompressed temp files
     * added to builder and tempFiles.
     */
    public static void writeStaticReport(ViewContext context, Snapshot s, MultipartEntityBuilder builder, List<File> tempFiles, boolean publish) {

        ModelContext modelContext = context.getModelContext(true);
        LayeringDefinition packageTree = context.getLayeringDefinition(false);
        if (packageTree != null) {
            // first get the set of diagrams
            CellContainer layeringSet = new CellContainer(packageTree, false);

            // we'll need to get the model to do lookups of edges.
            CollabGraph model = context.getGraphProvider(true)
                    .getGraph(modelContext.getModelSettings(), true);

            // take this opportunity to create <architecture>
            Element rootE = new Element("architecture");
            Document doc = new Document(rootE);

            // before anything else, need info on each of the diagrams
            int diagramCount = 0;

            // <violations>
            Element violationsE = new Element("violations");
            rootE.addContent(violationsE);
            // effective counts violating edge-diagram pairs and population counts all checked
            // pairs; each is also summed by edge weight.
            int effective = 0;            // we compute these as we're inserting the appropriate data
            int effectiveWeighted = 0;
            int population = 0;
            int populationWeighted = 0;

            // Keyed by diagram, with summaries created lazily inside the edge loop, so a model
            // with no edges leaves the map empty and the report lists no diagrams.
            Map summaryObjs = new HashMap();

            // iterate through all the edges of the model
            for (EdgeIterator it = model.edges(); it.hasNext(); ) {
                Edge edge = it.next();
                // One adapter per edge is reused for the check against every diagram.
                ViolationDependency dep = new ViolationDependency(edge);
                // loop through all diagram in the list
                for (int i = 0; i < layeringSet.size(); i++) {
                    RuntimeLayering diagram = layeringSet.get(i);
                    DiagramSummary summary = (DiagramSummary) summaryObjs.get(diagram);
                    if (summary == null) {
                        summary = new DiagramSummary(diagram);
                        summaryObjs.put(diagram, summary);
                    }
                    // Each violation is recorded both on the diagram's summary and in the
                    // report-wide totals.
                    if (layeringSet.violates(dep, diagram)) {
                        // stash the details.
                        Element vi = new Element("violated-rule");
                        // Node 0 of the edge is written as the source and node 1 as the target,
                        // each also in a display form chosen by the user's display preference.
                        vi.setAttribute("source", dep.edge.getNode((byte) 0).getName());
                        vi.setAttribute("source_disp", MSModule.formatForDisplay(dep.edge.getNode((byte) 0).getName(), AppFactory.getInstance().getPreferences().getDisplayOption()));
                        vi.setAttribute("target", dep.edge.getNode((byte) 1).getName());
                        vi.setAttribute("target_disp", MSModule.formatForDisplay(dep.edge.getNode((byte) 1).getName(), AppFactory.getInstance().getPreferences().getDisplayOption()));
                        vi.setAttribute("num-violations-weighted", dep.getWeight() + "");
                        summary.element.addContent(vi);
                        summary.violationCount++;
                        summary.weightedViolations += dep.getWeight();
                        effective++;
                        effectiveWeighted += dep.getWeight();

                    }
                    // Counted per diagram, not per edge: 10 edges and 3 diagrams give a population
                    // of 30, and an edge of weight 2 adds 6 to population-weighted.
                    population++;
                    populationWeighted += dep.getWeight();
                }
            }

            // Second pass in the same order as the first, so the index i in the image file name
            // matches the diagram's position in the layering set.
            for (int i = 0; i < layeringSet.size(); i++) {
                RuntimeLayering dia = layeringSet.get(i);
                DiagramSummary summary = (DiagramSummary) summaryObjs.get(dia);
                if (summary != null) {
                    diagramCount++;

                    // Recorded as image-id before the image is written, so the XML references the
                    // image even if writing it fails below.
                    String filename = "Diagram" + i + ".png";
                    summary.element.setAttribute("num-violations", summary.violationCount + "");
                    summary.element.setAttribute("num-weighted-violations", summary.weightedViolations + "");
                    summary.element.setAttribute("image-id", filename);

                    // add the diagram to the current violations.
                    violationsE.addContent(summary.element);
                    try {
                        IDiagram diagram;

                        // A diagram for which no IDiagram can be created still gets its XML entry,
                        // but no image is written.
                        if ((diagram = modelContext.createDiagram(dia)) != null) {
                            diagram.generateImage();
                            OutputStream os = null;

                            if (s != null)
                                os = s.getEntry(filename).getOutputStream(false);
                            else
                                os = createTempStream(filename, builder, tempFiles, false);

                            // Failures while saving are reported on the context's output and
                            // skipped, and the finally block still closes the stream. The outer
                            // catches handle failures in creating or rendering the diagram the
                            // same way, so one bad image does not stop the report.
                            try {
                                diagram.saveToOutputStream(os);
                            } catch (Error e) {
                                context.out.print(" Skipping archive " + filename + " (" + e.getMessage() + ")... ");
                            } catch (Exception e) {
                                context.out.print(" Skipping archive " + filename + " (" + e.getMessage() + ")... ");
                            } finally {
                                StreamUtil.close(os);
                            }

                        }            // if its not null
                    } catch (Error e) {
                        context.out.print(" Skipping archive " + filename + " (" + e.getMessage() + ")... ");
                    } catch (Exception e) {
                        context.out.print(" Skipping archive " + filename + " (" + e.getMessage() + ")... ");
                    }
                }
            } // loop through connected diagrams in layering set
            // add the numbers of each.
            rootE.setAttribute("num-diagrams", diagramCount + "");

            // total and total-weighted are the violation sums; population and population-weighted
            // are the sums over all checked pairs.
            violationsE.setAttribute("total", effective + "");
            violationsE.setAttribute("total-weighted", effectiveWeighted + "");
            violationsE.setAttribute("population", population + "");
            violationsE.setAttribute("population-weighted", populationWeighted + "");
            violationsE.setAttribute("generated", "statically");

            // write the file out

            OutputStream os = null;

            if (s != null)
                os = s.getEntry("violations.xml").getOutputStream(false);
            else
                os = createTempStream("violations.xml", builder, tempFiles, false);

            // Unlike the image writes, a failure here is not caught and leaves the method.
            XmlUtil.outputter.output(doc, os);

            StreamUtil.close(os);

        }
    }

    // Wraps a graph edge as an LSRDependency.
    private static class ViolationDependency implements LSRDependency {
        /**
         * Adapts a graph edge to the dependency interface that CellContainer.violates checks; only
         * the edge, its endpoints and its weight carry data.
         */
        final Edge edge;

        ViolationDependency(Edge edge) {
            this.edge = edge;
        }

        @Override
        public Edge getEdge() {
            return edge;
        }

        @Override
        public Object getSource() {
            return edge.source;
        }

        @Override
        public String getNavigatableSourceName() {
            return edge.source.toString();
        }

        @Override
        public Object getTarget() {
            return edge.target;
        }

        @Override
        public String getNavigatableTargetName() {
            return edge.target.toString();
        }

        @Override
        public boolean isNew() {
            return false;
        }

        @Override
        public Element toElement() {
            return null;
        }

        @Override
        public void violates(Object from, Object to) {
        }

        /**
         * This weight feeds the weighted violation and population totals.
         */
        @Override
        public int getWeight() {
            return edge.weight();
        }

        @Override
        public String toString() {
            return edge.toString();
        }

    }

    /**
     * Defaults to a compressed stream.
     */
    public static OutputStream createTempStream(String name, MultipartEntityBuilder builder, List<File> tempFiles) {
        return createTempStream(name, builder, tempFiles, true);
    }

    /**
     * IOExceptions from file creation are rethrown unchecked through SneakyThrows. The part reads
     * the file from disk when the entity is sent, so the returned stream must be closed before
     * then.
     */
    @SneakyThrows
    public static OutputStream createTempStream(String name, MultipartEntityBuilder builder, List<File> tempFiles, boolean compress) {
        // The requested name plus the marker forms the temp file prefix, and createTempFile adds
        // its own unique part, so the multipart part name differs from the requested name.
        String tag = name + ArchitectureExporter.tempFileMarker;

        File f = File.createTempFile(tag, ".tmp");
        // The file is removed at JVM exit at the latest; it is also recorded in tempFiles for the
        // caller.
        f.deleteOnExit();

        builder.addPart(f.getName(), new FileBody(f));
        tempFiles.add(f);

        // The compressed variant wraps the buffered file stream in the stream returned by
        // Depot.getDeflaterOutputStream.
        if (compress)
            return Depot.getDeflaterOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
        else
            return new BufferedOutputStream(new FileOutputStream(f));
    }
}
