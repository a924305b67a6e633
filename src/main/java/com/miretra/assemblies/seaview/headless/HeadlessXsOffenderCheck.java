/*
 * Compares the current XS offenders of a loaded model with those stored in a baseline snapshot,
 * and counts regressions. check reads its options, loads the model, collects the current offenders
 * through the language pack and loads the baseline. Only when a baseline exists does it report
 * each baseline entry's change and each current offender missing from the baseline. Results go to
 * an optional output-file document and an optional offenders.xml under output-dir. offenderCount
 * is shared with reportOffender, and a non-zero count either throws or prints the offender
 * identifier.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.navigatable.OffenderRecord;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.SnapshotComponent;
import com.miretra.seaview.pages.collectors.OffendersCollector;
import com.miretra.util.xml.XmlWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HeadlessXsOffenderCheck extends HeadlessBaseTask {

  /**
   * Incremented by reportOffender and by the new-offender loop; it decides at the end whether
   * check throws.
   */
  private int offenderCount = 0;
  
  private boolean verbose;
  private boolean includeAll;
  private boolean failOnOffenders;
  /**
   * Printed to standard error when offenders are found but the run does not fail. It stays empty
   * unless identifier-on-offender is given.
   */
  private String offenderIdentifier = "";

  public HeadlessXsOffenderCheck(String name) {
    super(name);
    setMode("build");      
  }

  @Override
  protected String getDescription() {
    return "Headless KALOI";
  }

  @Override
  protected String getFeatureName() {
    return Branding.getBrand().getBrandedFeature(mode);
  }
  
  @Override
  protected void execute(HeadlessContext ctx) throws Exception {
    super.execute(ctx);
    check(ctx);
  }

  /** The check, as it runs once the licence grants its feature. */
  void check(HeadlessContext ctx) throws Exception {
    // Reset here so a second call on the same instance starts from zero. fail-on-offenders
    // defaults to true; verbose and all default to false.
    offenderCount = 0;
    verbose = getBooleanOption("verbose", false);
    includeAll = getBooleanOption("all", false);
    failOnOffenders = getBooleanOption("fail-on-offenders", true);
    if ( hasOption("identifier-on-offender") ) {
      offenderIdentifier = getArgument("identifier-on-offender", ctx);
    }

    // loadModel comes before every use of model and xsMetric below, including the baseline read,
    // which takes model.root.
    loadModel(ctx);
    
    // Extract offenders
    if ( !ctx.getHost().getLanguagePack().canPersistOffenders() ) {
      throw new IllegalStateException("check-xs is not supported for this language pack.");
    }
    
    OffendersCollector offEc = (OffendersCollector)ctx.getHost().getLanguagePack().getOffenders(model, xsMetric);
    if ( offEc == null ) {
      throw new IllegalStateException("cannot get local offenders using this language pack");
    }
    List currentOffenders = offEc.getOffenderList();

    //load up baseline
    List baseline = loadBaselineOffenders(ctx);
    
    // Get the output stream for offenders
    String outfile = getArgument(outputFileOption, ctx);
    // Parent directories of the output-file target are created first. The stream is kept in
    // xsOutputStream and wrapped in an XmlWriter below when a baseline exists.
    if ( outfile != null ) {
      File target = new File(outfile);
      HeadwayLogger.info("Target file: " + target);
      //make sure output dir exists
      target.getAbsoluteFile().getParentFile().mkdirs();
      xsOutputStream = new FileOutputStream(target);
    }
    
    String xmlReport = getArgument(outputDirOption, ctx);
    FileOutputStream xmlOffendersFos = null;
    XmlWriter xmlOffenders = null;
    // A failure to create offenders.xml is logged as a warning, and the check continues with that
    // report turned off.
    if ( xmlReport != null ) {
      try {
        //get the target file
        File xmlReportFile = new File(xmlReport, "offenders.xml");
        //make sure output dir exists
        xmlReportFile.getParentFile().mkdirs();
        xmlOffendersFos = new FileOutputStream(xmlReportFile);
        xmlOffenders = new XmlWriter(xmlOffendersFos);
      } catch (Exception e) {
        HeadwayLogger.warning("Offenders XML report could not be created. Error reported: " + e.getMessage());
        xmlOffenders = null;
      }
      
    }
    
    // Without a baseline no comparison runs and neither document is written. offenderCount then
    // stays zero, so the run cannot fail on offenders.
    if ( baseline != null ) {      
      XmlWriter xsOutputWriter = null;
      if ( xsOutputStream != null ) {
        if ( verbose ) {
          HeadwayLogger.info("Writing offenders to file...");
        }
        xsOutputWriter = new XmlWriter(xsOutputStream);
        // The output-file document holds only increased and new offenders, without metric detail.
        // offenders.xml also records decreased and unchanged ones, with size and metrics.
        xsOutputWriter.startElement("xs-offenders");
        xsOutputWriter.attribute("domain", Branding.getBrand().getAppName());
        xsOutputWriter.attribute("generated-at", new Date());
      }
          
      if ( xmlOffenders != null ) {
        xmlOffenders.startElement("xs-offenders");
        xmlOffenders.attribute("domain", Branding.getBrand().getAppName());
        xmlOffenders.attribute("generated-at", new Date());
      }

      //check baseline
      HashMap m = new HashMap();
      if ( verbose )
        HeadwayLogger.info("Checking against baseline...");
      // Each baseline record is mapped by the key used for lookup, so the loop over current
      // offenders can tell which ones are new.
      for (int i = 0; i < baseline.size(); i++) {
        OffenderRecord ao = (OffenderRecord)baseline.get(i);
        if ( ao.key == null ) {
          throw new IllegalStateException("[ERROR] Null key. This should not happen!");
        }
          
        // A String key of root stands for the model root and is stored under the root's own key.
        if ( ao.key instanceof String && ao.key.toString().equals("root") ) {
          //special case for the root node
          reportOffender(model.root, ao, xsOutputWriter, xmlOffenders);
          m.put(model.root.getKey(), ao);
        } else {
          Object key = ao.key;
          // An XBIndex is replaced by its key for both the node lookup and the map entry. A
          // baseline entry whose node is not found is still recorded but not reported.
          if ( ao.key instanceof com.miretra.foundation.xb.XBIndex ) {
            //an index is looked up by its key
            key = ((com.miretra.foundation.xb.XBIndex)ao.key).getKey();
          }

          //get offender
          com.miretra.foundation.dependency.ViewNode o = model.findNode(key, false);
          if ( o != null ) {
            reportOffender(o, ao, xsOutputWriter, xmlOffenders);
          }
          
          m.put(key, ao);
          
        }
        
      }

      //check for new offenders
      if ( verbose )
        HeadwayLogger.info("Checking existing...");
      for (int i = 0; i < currentOffenders.size(); i++) {
        com.miretra.foundation.dependency.ViewNode o = (com.miretra.foundation.dependency.ViewNode)currentOffenders.get(i);                
        com.miretra.util.index.IndexPath index = com.miretra.seaview.KeyUtils.indexOf(ctx.getHost().getLanguagePack().getXBReaderWriter().getReader(), o);
        
        // The lookup key is built from the node's qualified name and index path, using the
        // language pack's reader and writer. A current offender whose key has no baseline record
        // counts as new.
        Object key = com.miretra.seaview.KeyUtils.createKey(ctx.getHost().getLanguagePack(), ctx.getHost().getLanguagePack().getXBReaderWriter().getWriter(), o.getQualifiedName(), index);
      
        if ( m.get(key) == null ) {
          // A new offender is written with old-xs 0 and adds one to the count; for example, xs 12
          // gives xs=12 old-xs=0.
          long value = o.getMetrics(xsMetric.getMetric()).getTotal().longValue();
          if ( verbose ) {
            System.err.println("**NEW** xs (" + value + ") offender in " + o.toString());
          }
          if ( xsOutputWriter != null )
            writeOffenderElement(xsOutputWriter, "new-offender", value, 0, o, false);
          if ( xmlOffenders != null )
            writeOffenderElement(xmlOffenders, "new-offender", value, 0, o, true);

          offenderCount++;
        }
        
      }

      if ( xsOutputWriter != null ) {
        xsOutputWriter.endElement("xs-offenders");
        xsOutputStream.close();
      }
        
      if ( xmlOffenders != null ) {
        xmlOffenders.endElement("xs-offenders");
        xmlOffendersFos.close();
      }
      
    } 
    
    HeadwayLogger.info("Finished. Bye bye");
    
    if ( offenderCount > 0 ) {
      // The constructor sets mode to build, so with the default fail-on-offenders any counted
      // offender throws. The message depends on whether all was requested.
      if ( failOnOffenders && mode.equals("build") ) {
        if ( includeAll )
          throw new S101HeadlessRuntimeException("There are " + offenderCount + " offenders with XS values.");
        else
          throw new S101HeadlessRuntimeException("There are " + offenderCount + " offenders with increasing XS values.");
      } else {
        System.err.println(offenderIdentifier);
      }
    } 
    
  }

  private void reportOffender(com.miretra.foundation.dependency.ViewNode o, OffenderRecord ao, XmlWriter xsOutputWriter, XmlWriter xmlOffenders) {
    // Skipped when there is no node, no XS metric, or no metrics for it on this node.
    if ( o == null ) return;
    if (xsMetric.getMetric() == null) return;
    if ( o.getMetrics(xsMetric.getMetric()) == null ) return;
    
    long xs = o.getMetrics(xsMetric.getMetric()).getTotal().longValue();
    // With a baseline of 40, a current 55 is increased, written to both documents and counted. A
    // current 30 is decreased, and a current 40 is unchanged; each of these is counted only when
    // all is set and xs is above 0. Decreased and unchanged entries go only to offenders.xml.
    if ( xs > ao.xsValue ) {
      if ( verbose )
        System.err.println("xs (" + xs + ") increased for " + ao.key.toString());
      if ( xsOutputWriter != null )
        writeOffenderElement(xsOutputWriter, "increased-offender", xs, ao.xsValue, o, false); 
      if ( xmlOffenders != null )
        writeOffenderElement(xmlOffenders, "increased-offender", xs, ao.xsValue, o, true); 
      offenderCount++;
      
    } else if ( xs < ao.xsValue ) {
      if ( includeAll && xs > 0 )
        offenderCount++;

      if ( verbose )
        System.err.println("xs (" + xs + ") decreased for " + ao.key.toString());
      if ( xmlOffenders != null )
        writeOffenderElement(xmlOffenders, "decreased-offender", xs, ao.xsValue, o, true); 
      
    } else {
      if ( includeAll && xs > 0 )
        offenderCount++;

      if ( xmlOffenders != null )
        writeOffenderElement(xmlOffenders, "unchanged-offender", xs, ao.xsValue, o, true); 
   }

  }

  private void writeOffenderElement(XmlWriter xsOutputWriter, String elementName, long value, long old, com.miretra.foundation.dependency.ViewNode o, boolean withMetric) {
    xsOutputWriter.startElement(elementName);//offender element
    xsOutputWriter.attribute("type", o.getTypeName());//offender type
    xsOutputWriter.attribute("name", o.getDisplayName(true));//offender name
    xsOutputWriter.attribute("xs", value);//xs value
    xsOutputWriter.attribute("old-xs", old);//baseline xs value
    // Only offenders.xml asks for metric detail. It records the node's size and, when the XS
    // metric is a MetricSystem, one metric element per category whose filter accepts the node and
    // whose metrics exist. Each element carries the label, total and threshold.
    if ( withMetric ) {
      xsOutputWriter.attribute("size", o.getSize());//total size
    
      //xs by other metrics
      if ( xsMetric.getMetric() instanceof com.miretra.foundation.metrics.MetricSystem ) {
        com.miretra.foundation.metrics.MetricSystem metricSystem = (com.miretra.foundation.metrics.MetricSystem)xsMetric.getMetric();
        for (int p = 0; p < metricSystem.getCategoryCount(); p++) {
          com.miretra.foundation.metrics.MetricCategory cat = metricSystem.getCategory(p);
          if ( cat.getFilter().accept(o) ) {
            com.miretra.foundation.dependency.Range range = cat.getMetric();
            com.miretra.foundation.dependency.DependencyMetrics metrics = o.getMetrics(range);
            if ( metrics != null ) {
              xsOutputWriter.startElement("metric");//metric
              xsOutputWriter.attribute("name", range.getLabel());//metric
              xsOutputWriter.attribute("value", metrics.getTotal());//value of metric
              xsOutputWriter.attribute("threshold", cat.getThreshold());//threshold of metric
              xsOutputWriter.endElement("metric");
            }
          }
        }
      }
    }
    xsOutputWriter.endElement(elementName);//just to close      
  }

  private List loadBaselineOffenders(HeadlessContext ctx) throws Exception {
    // The repository and project options are mandatory here. baseline is optional and defaults to
    // the latest snapshot, as does the value latest in any case; any other value selects the
    // snapshot with that label.
    Repository repository = openRepository(ctx);
    String projectMask = getArgument(HeadlessOperation.projectOption, ctx, true);
    String snapshotLabel = getArgument("baseline", ctx);

    Depot project = repository.getDepot(projectMask);
    if ( project != null ) {
      
      if ( verbose )
        HeadwayLogger.info("Loading baseline snapshot");

      Snapshot snapshot = project.getLatestSnapshot();
      if ( snapshotLabel != null ) {
        if ( !snapshotLabel.toLowerCase().equals("latest") ) {
          snapshot =  project.getSnapshotByLabel(snapshotLabel);
        } 
      } 
      
      // A missing depot or snapshot, or a FileNotFoundException when opening xs-offenders.hsx,
      // yields null, which skips the whole comparison in check.
      if ( snapshot != null ) {
        SnapshotComponent componentDescriptor = snapshot.getComponent("xs-offenders.hsx");
        try  {
          return new OffendersCollector().read(componentDescriptor.openStream(), ctx.getHost().getLanguagePack(), model.root);
        } catch (FileNotFoundException e) {
          //not available. carry on without it
          HeadwayLogger.severe(" XS offenders file not available for baseline (" + snapshot.getLabel() + "). Please try a more recent snapshot. Skipping.");
          return null;
        }          
      }
    }
    return null;
      
  }
  
}
