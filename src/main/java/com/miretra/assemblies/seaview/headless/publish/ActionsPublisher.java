/*
 * Applies a depot's stored restructuring actions to a view built from the local project and, when
 * an output directory is given, writes them as a "restructuring" XML element to actions.xml.
 * execute looks the depot up by the repository argument and returns without output if the depot or
 * its actions element is missing. A project spec is required only once actions exist. Any failure
 * while applying or writing surfaces as an IllegalArgumentException.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.restructuring.model.ActionSet;
import com.miretra.foundation.restructuring.model.ViewBuilder;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Repository;
import com.miretra.seaview.config.ConfigSource;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

import org.jdom2.Element;

public class ActionsPublisher extends AbstractPublisher {

  public ActionsPublisher(String description) {
    super(description);
    // Whatever the superclass keeps from the argument, the description is then set to "build", and
    // getTitle brands that field.
    setDescription("build");
  }

  @Override
  public void execute(ConfigSource src) {
    super.execute(src);
    Repository repository = getRepository(src);
    Depot depot = repository.findDepotByName(getArgumentValue(REPOSITORY_KEY, src, true));
    if(depot != null) {
      Element actionsE = depot.getActionsAsElement();
      if(actionsE != null) {
        LocalProject project = loadProject(src);
                // This check sits inside the actions branch, so a missing project spec is an error
                // only when there is something to publish.
                if (project == null)
                {
                    throw new IllegalStateException(
                            "project-spec needs to be defined when publishing.");
                }

        // The settings built from the project, together with the language pack's default builder,
        // give the view context the action sequence runs against.
        com.miretra.foundation.xb.XbSettings xs = (com.miretra.foundation.xb.XbSettings)project.new XbBuilder().build();
        HiViewContext context = ViewBuilder.build(xs, src.getEnvironment().getLanguagePack().getDefaultBuilder(), project.getSettings());
        ActionSet actionSet = new ActionSet(actionsE);
        if(actionSet.hasActions()) {
          try {
            // The sequence is applied before the element is produced, so a failure here skips the
            // write as well.
            actionSet.getSequence().apply(context, null, null);
            org.jdom2.Element restructuringE = actionSet.toElement("restructuring", false);
            restructuringE.setAttribute("generated-at", new Date().toString());

            // Without an output directory the actions are still applied, but nothing is written.
            if(hasArgument(OUTPUT_DIR_KEY)) {
              File d = new File(getArgumentValue(OUTPUT_DIR_KEY, src, true));
              d.mkdirs();
              File actionsF = new File(d, "actions.xml");
              // The file name is fixed, so each run replaces any earlier actions.xml in that
              // directory.
              com.miretra.util.xml.XmlUtil.OUTPUTTER.output(restructuringE, new PrintWriter(actionsF));
            }

          } catch (Exception ex) {
            // Failures from applying, serializing and writing all end here under one message.
            throw new IllegalArgumentException("Error in writing actions");
          }

        }

      }
    }
  }

  @Override
  public void reset() {
  }

  @Override
  public String getTitle() {
    return Branding.getBrand().getBrandedFeature(description);
  }
}
