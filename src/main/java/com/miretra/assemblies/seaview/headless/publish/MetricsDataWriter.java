/*
 * Counts the violating edges of a project's model and writes the count as a MetricsData XML
 * document through JAXB. execute loads the project and builds a view through a ViewContext that
 * holds the language pack and project. It then asks ViolationIssues for the edges that break the
 * language pack's issue types; the count stays 0 when no project is loaded. The result goes to the
 * optional output-file; with no file given, or when writing fails, only a console message is
 * printed.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.data.MetricsData;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.seaview.pages.ViewContext;
import com.brivimex.api.data.ViolationIssues;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.jdom2.Element;

public class MetricsDataWriter extends AbstractTask {

  /**
   * reset rebuilds this, so each run starts with a fresh ViewContext tagged with this task's type.
   */
  protected ViewContext context = new ViewContext(new Element(super.getType()), System.out);
  private String outputFile;

  public MetricsDataWriter(String originalTask) {
    super(originalTask);
  }

  @Override
  public void reset() {
    context = new ViewContext(new Element(super.getType()), System.out);
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public void execute(ConfigSource context) {
    super.execute(context);
    
    boolean hasIssues = false;
    MetricsData issuesData = new MetricsData();
    // Starts at 0 so that a run without a project still writes a document with count 0.
    issuesData.setCount(0);
 

    LocalProject project = loadProject(context);
    
    if (project == null) {
      System.out.println("Missing paramters, operation can't be executed!");
      hasIssues = true;
    }
    
    if (!hasIssues) {
      // The language pack and project are set before getModelLoader and getModelContext are
      // called, because those read this state.
      this.context.setLanguagePack(context.getEnvironment().getLanguagePack());
      this.context.setProject(project);
      ModelLoader modelLoader = this.context.getModelLoader(true);
      XbSettings settings2 = (XbSettings) modelLoader.new Loader()
          .load();
      ModelContext ctx = this.context.getModelContext(true);
      HiViewContext hvm = com.miretra.foundation.restructuring.core.Restructurer
          .createView(settings2, ctx.getViewRoot(),
              modelLoader.getProjectSpec());
  
      Set<Edge> edges = ViolationIssues
          .collectViolatingEdges(
              context.getEnvironment().getLanguagePack().getIssueTypes(), hvm);
  
      // record the number of violating edges
      issuesData.setCount(edges.size());
    }
    // Errors from creating the JAXB context, opening the file or marshalling are caught here and
    // reported on standard error, so execute does not throw for write failures.
    try {
      outputFile = getOptionalArgument("output-file", context);
      if (outputFile != null) {
        JAXBContext jaxbContext = JAXBContext.newInstance(MetricsData.class);
  
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.marshal(issuesData, new FileOutputStream(new File(outputFile)));
      }
      else{
        System.out.println("Output file not specified!");
      }
    }
    catch (Exception e) {
      System.err.println("Data not written!");
    }
  }

}
