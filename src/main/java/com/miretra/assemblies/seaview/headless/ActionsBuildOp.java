/*
 * Headless operation that builds the project's model, applies the restructuring actions stored
 * with the project's depot, and can write those actions out as actions.xml. It finds the depot
 * through the repository and project arguments, builds a source model from the project spec and
 * then a hierarchy model from that, and runs the action set over the model. Nothing happens when
 * the depot, its actions element or its actions are missing.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.restructuring.core.ModelBuilder;
import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

import org.jdom2.Element;

public class ActionsBuildOp extends HeadlessTask {

    public ActionsBuildOp(String operationName) {
        super(operationName);
        // Raw feature id; getRequiredFeature turns it into the brand's feature name for the check
        // in execute.
        this.setFeature("build");
    }

    @Override
    protected void execute(HeadlessContext headlessContext) {

        // Runs the feature and argument checks before any repository is opened.
        super.execute(headlessContext);
        Depot depot;

        Repository r = getRequiredRepository(headlessContext);
        String _projectKeyName = resolveArgument(project,
                headlessContext, true);

        // A missing depot is not an error: the method then returns without any output.
        depot = r.findDepotByName(_projectKeyName);

        if (depot != null) {
            Element restructureElement = depot.getActionsAsElement();
            if (restructureElement != null) {
                {
                    com.miretra.seaview.ProjectSpec spec = getProjectSpec(headlessContext);
                    if (spec == null) {
                        throw new IllegalStateException(
                                "project-spec needs to be defined when publishing.");
                    }

                    spec.getClass();
                    Object sourceModel = new com.miretra.seaview.ModelBuilder(
                            spec).build();
                    // The hierarchy uses the language pack's default builder and the spec's
                    // configuration, and the cast takes the built model to be a SourceModel.
                    com.miretra.foundation.hiView.HiModel model = ModelBuilder.build((com.miretra.foundation.xb.SourceModel)sourceModel,
                            new com.miretra.foundation.hiView.Hierarchy(headlessContext.getApplication().getLanguagePack()
                                    .getDefaultBuilder(), null), spec.getConfiguration());

                    com.miretra.foundation.restructuring.core.RestructureSystem restructuring = new com.miretra.foundation.restructuring.core.RestructureSystem(
                            restructureElement);

                    if (restructuring.hasActions()) {
                        try {
                            // Changes the model in place. The actions element is then rebuilt from
                            // the restructuring system and stamped with the current time in
                            // Date.toString form.
                            restructuring.getActionSet().apply(model,
                                    (com.miretra.foundation.metrics.MetricsContext) null,
                                    (com.miretra.util.progress.ProgressMonitor) null);

                            Element actionsElement = restructuring.toElement(
                                    "restructuring", false);

                            actionsElement.setAttribute("generated-at",
                                    (new Date()).toString());

                            /* We can now output Actions source into output file */
                            if (this.hasArgument(outputDir)) {

                                // Output is written only when output-dir is in the arguments map.
                                // Directories are created as needed, and an existing actions.xml
                                // is replaced.
                                String outputDirStr = this.resolveArgument(outputDir,
                                        headlessContext, true);

                                File froot = new File(outputDirStr);

                                froot.mkdirs();

                                File fout = new File(froot, "actions.xml");
                                com.miretra.util.xml.XmlOutput.OUTPUTTER.output(actionsElement,
                                        new PrintWriter(fout));
                            }

                        } catch (Exception ex) {
                            // Any exception from applying or writing is reported as this one,
                            // carrying only the fixed message.
                            throw new IllegalArgumentException(
                                    "Error in writing actions");
                        }

                    } // can't apply restructuring
                }
            }
        }
    }

    @Override
    protected void reset() {
    }

    @Override
    protected String getDescription() {
        return "Headless Operation to determine if Actions can be applied";
    }

    @Override
    protected String getRequiredFeature() {
        // With the feature "build" set in the constructor, the brand decides the actual feature
        // name that is checked.
        return Branding.getBrand().getBrandedFeature(feature);

    }
}
