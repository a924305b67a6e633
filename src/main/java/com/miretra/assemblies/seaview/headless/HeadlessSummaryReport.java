/*
 * Generates an HTML summary report, and optionally its XML data, for the project described by the
 * configured options. execute builds a project spec and picks the output directory. It sets up an
 * XSLT generator from the host's conf/report.xml and conf/report.xsl. It then fills the report
 * model with thresholds, the language pack, the spec, and any diagrams and actions stored in the
 * repository. Finally it populates the model and transforms it into a file named after the model.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.restructuring.history.ActionSet;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.seaview.metrics.config.MetricsConfiguration;
import com.miretra.seaview.pages.ReportModel;
import com.miretra.seaview.pages.XSLTReportGenerator;
import com.miretra.util.io.UniqueFileNamer;
import com.miretra.util.xml.XmlSource;
import com.miretra.widgets.filepicker.ApplicationHost;

import java.io.File;
import java.io.FileOutputStream;

import org.jdom.Element;

public class HeadlessSummaryReport extends AbstractHeadlessTask {

  /**
   * Constructor for headless summary report
   */
  public HeadlessSummaryReport(String name) {
    super(name);
  }

  @Override
  protected void clearTasks() {
  }

  @Override
  protected String getDescription() {
    return "Headless summary report";
  }

  @Override
  protected String getFeatureName() {
    return null;
  }

  @Override
  protected void execute(HeadlessContext ctx) throws Exception {

    super.execute(ctx);

    ProjectSpec projectSpec = createProjectSpec(ctx);
    if ( projectSpec == null )
      throw new IllegalStateException("project-spec needs to be defined when publishing.");

    // overwrite defaults to true, and the xml and notips keys default to false. Each counts as
    // true only when its value is the text true, in any case.
    boolean overwrite = getBooleanOption(HeadlessOperation.overwriteOption, true);
    boolean xml = getBooleanOption("xml", false);
    boolean noTips = getBooleanOption("notips", false);

    String projectName = getArgument("name", ctx);
    if ( projectName != null ) {
      projectSpec.setName(projectName);
    }

    // Defaults to the user's home directory when it exists as a directory, otherwise to the host's
    // working directory. An output-dir option replaces this and is created if absent.
    File baseDirectory = getDefaultOutputDirectory(ctx.getHost());
    if ( getArgument(HeadlessOperation.outputDirOption, ctx) != null ) {
      baseDirectory = resolveDirectory(getArgument(HeadlessOperation.outputDirOption, ctx), true);
    }
    
    //get the metrics configuration
    MetricsConfiguration metricsConfig = ctx.getHost().getMetricsConfiguration();
    if ( metricsConfig == null ) {
      throw new IllegalStateException("Metrics configuration not available!");
    }
    
    XSLTReportGenerator summaryReport = new XSLTReportGenerator(ctx.getHost().loadConfigDocument("conf/report.xml"), ctx.getHost().getConfigResource("conf/report.xsl"));
    summaryReport.getTransformer().setParameter("APP_NAME", Branding.getBrand().getAppName());
    summaryReport.getTransformer().setParameter("APP_URL", Branding.getBrand().getAppURL());
    summaryReport.getTransformer().setParameter("PRIMARY_COLOR", Branding.getBrand().getPrimaryColorAsHexString());
    summaryReport.getTransformer().setParameter("INLINE", "true");
    // TIPS is set, to false, only when notips is true; otherwise the parameter is left unset.
    if ( noTips )
      summaryReport.getTransformer().setParameter("TIPS", String.valueOf(false));
    
    ReportModel summary = summaryReport.createReport(ctx.getHost(), System.out, true);
    

    //initialize metrics thresholds
    MetricThreshold thresholds = new MetricThreshold(metricsConfig.getSet(0).getThresholds(), 0.0);
    summary.setThresholds(thresholds);

    summary.setLanguagePack(ctx.getHost().getLanguagePack());
    summary.setProperty("location", projectSpec.getLocation());
    summary.setProjectSpec(projectSpec);
    summary.setProperty("shared-mode", Boolean.valueOf(true));

    // The repository option is mandatory through openRepository; the project option is not. Stored
    // diagrams become a layering system under layering-system-calculator, and stored actions are
    // attached as an ActionSet.
    Repository repository = openRepository(ctx);
    if ( repository != null ) {
      Depot projectNode = repository.findDepotByName(getArgument(HeadlessOperation.projectOption, ctx));
      if ( projectNode != null ) {
        Element setElement = JdomBridge.toJdom1(projectNode.getDiagramsAsElement());
        if ( setElement != null ) {
          summary.setProperty("layering-system-calculator", new com.miretra.foundation.layering.LayeringSystem(setElement, true));
        }
        
        Element actionsElement = JdomBridge.toJdom1(projectNode.getActionsAsElement());
        if ( actionsElement != null ) {
          summary.setActions(new ActionSet(actionsElement));
        }
        
      }
    }
    
    summaryReport.populate(summary);

    //the file name uses the model name
    String fileName = getModelName(summary) + "-summary";

    // The name is the model's local-name plus -summary, or myproject-summary when it cannot be
    // read. For example, with overwrite false and core-summary.html present, UniqueFileNamer
    // creates a new file in the same directory from the prefix core-summary- and the suffix .html.
    File dst = new File(baseDirectory, fileName + ".html");
    if ( dst.exists() && !overwrite ) {
      dst = new UniqueFileNamer(fileName + "-", ".html").createFile(baseDirectory);
    }
    summary.out.println("Writing " + dst);
    summaryReport.transform(summary, new FileOutputStream(dst));
    
    if ( xml ) {       
      // The XML file sits beside the HTML one: dropping the five characters of .html from
      // /out/core-summary.html and appending .xml gives /out/core-summary.xml.
      fileName = dst.getAbsolutePath();
      
      //replaces the .html extension with .xml
      String xmlFile = fileName.substring(0, fileName.length()-5) + ".xml";
      
      summary.out.println("Writing " + xmlFile);
      summary.writeXml(new FileOutputStream(xmlFile));
    }

    summary.out.println("Finished. Bye bye");

  }

  private File getDefaultOutputDirectory(com.miretra.seaview.application.SeaviewApplication host) {
    // The working directory is the fallback; any exception while reading or checking user.home
    // keeps it.
    File base = host.getWorkingDirectory();
    try {
      File xml = new File(System.getProperty("user.home"));
      if ( xml.exists() && xml.isDirectory() ) {
        base = xml;
      }
    } catch (Exception e) {
      //ignore
    }
    return base;
  }

  private String getModelName(XmlSource view) {
    // Any failure, such as a root without a model child or a model without local-name, yields
    // myproject.
    try {
      Element vr = JdomBridge.toJdom1(view.getRoot());
      Element modelElement = vr.getChild("model");
      return modelElement.getAttribute("local-name").getValue();
    } catch (Exception e) {
      return "myproject";
    }
  }

}
