/*
 * Runs the local project through two sandboxes and counts how the results differ. publish loads
 * the project spec, parses the model once and applies sandbox1 to that view, then parses it again
 * and applies sandbox2 to the second view. ViewDiffCounter then compares the two views using
 * sandbox2's change list. Both views come from the same project, so the differences come only from
 * the two sandboxes.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.publish.HeadlessOperation;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.structure.ViewDiffCounter;
import com.miretra.foundation.restructuring.engine.Sandbox;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.config.ConfigSource;

/**
 * Builds two views of the local project, applies a sandbox to each of them
 * and compares the results.
 */
public class ProjectPublishTask extends HeadlessOperation {

  protected LocalProject projectSpec;

  protected HiViewContext baselineView;

  protected HiViewContext localView;

  public ProjectPublishTask(String description) {
    super(description);
  }

  @Override
  public void execute() {
    baselineView = null;
    localView = null;
  }

  @Override
  public String getRequiredFeature() {
    return null;
  }

  protected HiViewContext buildView(ConfigSource dh,
      XbSettings xb) {
    // The view root comes from the language pack and the settings from projectSpec, so projectSpec
    // must be loaded before this is called.
    return ViewFactory.createView(xb,
                                  dh.getContext().getLanguagePack().getViewRoot(),
                                  projectSpec.getSettings());
  }

  @Override
  public void publish(ConfigSource dh) {
    super.publish(dh);

    projectSpec = loadProject(dh);
    if (projectSpec == null)
      throw new IllegalStateException("project-spec needs to be defined when publishing.");

    // build the first model tree
    HeadwayLogger.info("Parsing 1...");
    XbSettings xb;
    // The model is parsed separately for each view, so each sandbox changes its own tree.
    xb = (XbSettings) projectSpec.new ModelBuilder().loadModel();
    baselineView = buildView(dh, xb);

    // get sandbox1
    Sandbox sb1 = projectSpec
        .getSettings().getRestructureSystem().findSandbox(
                                                          getArgumentValue("sandbox1", dh, true));
    if (sb1 == null)
      throw new RuntimeException("sandbox1 not found in project");

    // The sandbox is applied before the second model is parsed; a missing sandbox name stops the
    // task with an exception.
    sb1.apply(baselineView, null, null);

    HeadwayLogger.info("Parsing 2...");
    xb = (XbSettings) projectSpec.new ModelBuilder().loadModel();
    localView = buildView(dh, xb);

    // get sandbox2
    Sandbox sb2 = projectSpec
        .getSettings().getRestructureSystem().findSandbox(
                                                          getArgumentValue("sandbox2", dh, true));
    if (sb2 == null)
      throw new RuntimeException("sandbox2 not found in project");

    sb2.apply(localView, null, null);

    ViewDiffCounter diff = new ViewDiffCounter(baselineView, localView);
    // Only sandbox2's changes are passed to the comparison.
    diff.compare(sb2.getChanges());

    HeadwayLogger.info("Finished. Bye bye");

  }

}
