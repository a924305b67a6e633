/*
 * Scores how well a project conforms to its specified physical layering system and writes the
 * score as a percentage. The overridden hooks give the SpecBasedTask base its file prefix,
 * preference key, depot element and layering system. execute then reads the collaboration graph
 * stored in the page context and scores the leaves of the layering system's layer 0. The score is
 * one minus a burden concentration; it is written with JAXB and printed when specified-output-file
 * is given.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerLeaf;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ProjectModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.jdom2.Element;

public class SpecConformance extends SpecBasedTask {

    public SpecConformance(String name) {
        super (name);
    }

    @Override
    protected String getFilePrefix() {
        return "spec-";
    }

    @Override
    protected String getSpecPreference() {
        return "useProjectFileSpec";
    }

    @Override
    protected Element getLayeringElement(Depot depot) {
        return depot.getSpecAsElement();
    }

    @Override
    protected LayeringSystem getLayeringSystem(ProjectModel model) {
        return model.getConfig().getPhysicalLayeringSystem();
    }

    @Override
    public boolean isSpecBased() {
        return true;
    }

    @Override
    protected String getRequiredFeature() {
        return null;
    }

    @Override
    protected void execute(HeadlessContext context) {
        super.execute(context);
        double conformanceScore = 0.0D;
        ProjectModel currTr = this.pageContext.getModel(true);
        LayeringSystem sls = this.getLayeringSystem(currTr);
        Graph collab = (Graph) this.pageContext.getAttribute("layering-collab-graph");
        // A missing or empty graph scores zero, not full conformance.
        if (collab == null) {
            conformanceScore = 0.0D;
        } else if ((double) collab.getNodes().size() <= 0.0D) {
            conformanceScore = 0.0D;
        } else {
            // Layer 0 is taken as the root layer whose leaves are scored.
            conformanceScore = 1.0D - this.computeSpecScore(collab, sls.getLayer(0));
        }

        String file = this.resolveOptionalArgument("specified-output-file", context);
        if (file != null) {
            try {
                ConformanceData data = new ConformanceData();
                // Truncated to a whole percentage, so 0.8765 becomes 87.
                data.setScore((int) (conformanceScore * 100.0D));
                JAXBContext jaxbContext = JAXBContext.newInstance(ConformanceData.class);
                Marshaller marshaller = jaxbContext.createMarshaller();
                FileOutputStream stream = new FileOutputStream(new File(file));
                marshaller.marshal(data, stream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The raw score is printed only when a file was requested, even if writing it failed.
            System.out.println(conformanceScore);
        }

    }

    // Square root of the summed squared burdens of heavy or flagged leaves, relative to the total burden.
    private double computeSpecScore(Graph collab, Layer rootLayer) {
        List leaves = rootLayer.getLeaves(true, false);
        double totalBurden = 0.0D;
        double totalSquaredBurden = 0.0D;
        for (Iterator iterator = leaves.iterator(); iterator.hasNext(); ) {
            LayerLeaf leaf = (LayerLeaf) iterator.next();
            int leafBurden = leaf.getBurden();
            // Only leaves with a burden above 60, or flagged leaves, add to the squared sum, but
            // every leaf adds to the total.
            if (leafBurden > 60 || leaf.isFlagged()) {
                totalSquaredBurden += Math.pow(leafBurden, 2.0D);
            }
            totalBurden += (double) leafBurden;
        }

        if (totalSquaredBurden > 0.0D) {
            // Example: burdens 80 and 20, neither flagged, give a squared sum of 6400, a root of
            // 80 and a result of 80 / 100 = 0.8, so conformance is 0.2. With no qualifying leaf
            // the result stays 0 and conformance is 1.0, and totalBurden is divided by only when
            // the squared sum is positive.
            totalSquaredBurden = Math.pow(totalSquaredBurden, 0.5D) / totalBurden;
        }

        return totalSquaredBurden;
    }
}
