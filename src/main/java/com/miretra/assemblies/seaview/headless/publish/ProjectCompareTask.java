/*
 * Compares a baseline snapshot of a project with the current local build of that project and
 * writes the differences as an XML report. publish reads the arguments into fields, loads the
 * local project, configures the shared report context and then calls loadViews. loadViews reads
 * projectName, baselineLabel and the two flags, and fills in baselineSnapshot, baselineView and
 * localView. publish writes the output file only when both views exist; otherwise it prints which
 * side failed to load.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.publish.HeadlessOperation;
import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.hiView.structure.ViewDiffPrinter;
import com.miretra.foundation.restructuring.engine.ViewFactory;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

import lombok.SneakyThrows;

import org.jdom2.Element;

/**
 * Compares a baseline snapshot with the local project and writes the
 * differences to an XML file.
 */
public class ProjectCompareTask extends HeadlessOperation {

  private Snapshot baselineSnapshot;

  private HiViewContext baselineView;

  private HiViewContext localView;

  /**
   * Progress messages go to report.out, and loadViews takes its model context and loader from this
   * object, so it must be set up before loadViews runs.
   */
  private ViewContext report = new ViewContext(new Element(getType()), System.out);

  private Repository repository;

  private String projectName;

  private String baselineLabel;

  private boolean useBaselineTransforms;

  private boolean useBaselineExcludes;

  public ProjectCompareTask(String description) {
    super(description);
  }

  @Override
  public void execute() {
    // Only the view, report and repository references are cleared; projectName, baselineLabel and
    // the two flags keep their values.
    baselineView = null;
    localView = null;
    report = null;
    repository = null;
  }

  @Override
  public String getRequiredFeature() {
    return null;
  }

  @Override
  @SneakyThrows
  public void publish(ConfigSource dh) {
    super.publish(dh);

    String outputFile = getOptionalArgument(
                                            "output-file", dh);
    // The output file is checked before any project or repository is loaded, so a missing argument
    // fails before any loading work.
    if (outputFile == null)
      throw new IllegalStateException("output-file needs to be defined to store differences");

    repository = getRepository(dh);
    projectName = getOptionalArgument("project", dh);
    baselineLabel = getOptionalArgument("baseline", dh);

    // Both flags default to false; in loadViews they decide whether the loader settings take the
    // baseline's transformations and excludes.
    useBaselineTransforms = getBooleanArgument("useBaselineTransforms", false);
    useBaselineExcludes = getBooleanArgument("useBaselineExcludes", false);

    LocalProject localProject = loadProject(dh);
    if (localProject == null)
      throw new IllegalStateException("project-spec needs to be defined when comparing.");

    // These setters must run before loadViews, which asks the report for the model context and
    // loader.
    report.setLanguagePack(dh.getContext().getLanguagePack());
    report.setProject(localProject);
    report.setRepository(repository);

    loadViews(repository);
    // Both views must exist; if either is null nothing is written and the else branch prints
    // hints.
    if (baselineView != null && localView != null) {
      report.out.println("Comparing... baseline (" + baselineView.getNodes().size()
          + ") to local (" + localView.getNodes().size() + ")");

      File of = new File(outputFile);
      HeadwayLogger.info("Target file: " + of.getCanonicalPath());
      // getParentFile is null for a bare name such as "diff.xml", and then no directories are
      // created.
      if (of.getParentFile() != null)
        of.getParentFile().mkdirs();

      // Opening the stream creates or truncates the file; the finally block closes it even when
      // writing or diffing throws.
      FileOutputStream f = new FileOutputStream(of);
      try {

      XMLPrinter x = new XMLPrinter(f);
      x.startElement("project-compare");
      x.write("domain", Branding.getBrand().getAppName());
      x.write("generated-at", new Date());

      x.startElement("parameters"); {
        x.write("output-file", outputFile);
        x.write("repository", repository.toString());
        x.write("project", projectName);
        x.write("baseline", baselineLabel);
        x.write("useBaselineTransforms", useBaselineTransforms);
        x.write("useBaselineExcludes", useBaselineExcludes);
      }
      x.endElement("parameters");

      x.startElement("selected-baseline"); {
        // baselineView is only assigned where baselineSnapshot is non-null, so the check at the
        // top of this branch makes this dereference valid.
        x.write("snapshot-label", baselineSnapshot.getModelName());
      }
      x.endElement("selected-baseline");

      x.writeElement(localProject.getSettings().toProjectElement(of, false));

      // The diff is written into the same printer, so it sits inside project-compare, after the
      // parameters, baseline and project settings.
      ViewDiffPrinter diff = new ViewDiffPrinter(baselineView, localView);
      diff.printDiff(x);

      x.endElement("project-compare");
      } finally {
        f.close();
      }
    } else {
      report.out.println("Cannot compare please verify input settings.");
      // Both hints can print when neither view loaded.
      if (baselineView == null)
        report.out.println("Could not load baseline snapshot. Is baseline specified?");
      if (localView == null)
        report.out.println("Could not load local project. Are all the project settings okay?");
    }

    HeadwayLogger.info("Finished. Bye bye");
  }

  /**
   * Loads the baseline view from the repository and the local view from the
   * project.
   */
  @SneakyThrows
  private void loadViews(Repository rep) {

    ModelContext context = report.getModelContext(true);
    ModelLoader loader = report.getModelLoader(true);
    ViewRoot rootd = context.getViewRoot();

    // baseline view
    Depot repository = rep.findDepotByName(projectName);
    if (repository != null) {
      baselineSnapshot = repository.getLatestSnapshot();

      // swap in a particular baseline when specified
      if (baselineLabel != null && !baselineLabel.toLowerCase().equals(
                                                                       "latest")) {
        report.out.print("Trying to override latest baseline with " + baselineLabel);
        baselineSnapshot = repository.findSnapshotByLabel(baselineLabel);
        if (baselineSnapshot != null)
          report.out.println("... found " + baselineLabel);
        else {
          report.out.println("... reverting to latest, didn't find " + baselineLabel);
          // An unknown label falls back to the latest snapshot rather than leaving the baseline
          // empty.
          baselineSnapshot = repository.getLatestSnapshot();
        }
      }

      if (baselineSnapshot != null) {

        // When the loader supports incremental loading, the snapshot is flagged before loading so
        // that the lite baseline is read.
        if (loader.supportsIncremental()) {
          // use lite baselines when building against lite baseline
          report.out.println("Loading lite baseline " + baselineSnapshot.getModelName());
          baselineSnapshot.setFlagged(true);
        } else {
          report.out.println("Loading baseline " + baselineSnapshot.getModelName());
        }
        // If the full model file is missing, the snapshot is flagged and loaded again; a failure
        // on that second attempt propagates out of the method.
        try {
          XbSettings baseS = (XbSettings) baselineSnapshot.new ModelBuilder()
              .loadModel();
          report.out.println("Creating baseline HiView");
          baselineView = ViewFactory.createView(baseS, rootd, loader
              .getSettings());
        } catch (FileNotFoundException fnf) {
          // hm, try using a lite baseline
          baselineSnapshot.setFlagged(true);
          XbSettings baseS = (XbSettings) baselineSnapshot.new ModelBuilder()
              .loadModel();
          report.out.println("Creating lite baseline HiView");
          baselineView = ViewFactory.createView(baseS, rootd, loader
              .getSettings());
        }
      }

      // can override loader transforms with baseline settings?
      if (baselineSnapshot != null && useBaselineTransforms) {
        loader.getSettings().setTransformations(
                                                baselineSnapshot.getSettings().getTransformations());
      }
      if (baselineSnapshot != null && useBaselineExcludes) {
        loader.getSettings().setExcludes(
                                         baselineSnapshot.getSettings().getExcludes());
      }
      // do an additional check for choosing lite baseline over full baseline
      if (baselineSnapshot != null && baselineSnapshot.supportsIncremental()
          && !loader.supportsIncremental()) {
        // baseline is skinny project, but not current project
        // unable to do comparison
        throw new RuntimeException("Cannot compare a lite baseline with a detailed local project");
      }
    }

    // local view
    XbSettings xb;
    // The local view uses the same view root and the loader settings, possibly modified above, so
    // both views share one root.
    xb = (XbSettings) loader.new ModelBuilder().loadModel();
    localView = ViewFactory.createView(xb, rootd, loader.getSettings());
  }

}
