/*
 * Checks XS measure offenders against those stored with a baseline snapshot. publish reads its
 * flags and calls prepare, gets the local offenders from the language pack and the baseline
 * offenders from the snapshot's offenders entry. compareOffender classifies each baseline entry
 * found in the hierarchy as increased, decreased or unchanged. Each local offender whose key is
 * absent from the baseline counts as new. Results go to an optional output file and an optional
 * offenders.xml in an output directory. If any offenders are counted, the task throws or prints
 * offenderMessage.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.S101HeadlessRuntimeException;
import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.MetricTemplate;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.measures.MeasureRule;
import com.miretra.foundation.navigatable.OffenderEntry;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ItemPersister;
import com.miretra.seaview.Repository;
import com.miretra.seaview.ResourceLocator;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.config.ConfigArguments;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.seaview.pages.collectors.OffendersReader;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.xml.sax.SAXException;

public class XsOffendersTask extends OffendersPublisher {

  /**
   * Counts offenders for the final check; reset at the start of publish and incremented by
   * compareOffender and by the new-offender loop.
   */
  private int offenderCount = 0;

  private boolean verbose;

  private boolean showAll;

  private boolean failOnOffenders;

  /**
   * Printed at the end when offenders exist but the task does not fail; it stays empty unless
   * identifier-on-offender is given.
   */
  private String offenderMessage = "";

  public XsOffendersTask(String description) {
    super(
          description);
    // The failure check at the end of publish only throws when description equals "build".
    this.setDescription("build");

  }

  @Override
  public String getRequiredFeature() {
    // The required feature name comes from the branding, keyed by description.
    return Branding.getBrand().getBrandedFeature(description);
  }

  @Override
  @SneakyThrows
  public void publish(ConfigSource dh) {

    super.publish(dh);
    // Resetting here keeps counts from an earlier publish call from carrying over.
    offenderCount = 0;

    verbose = getBooleanArgument("verbose", false);

    showAll = getBooleanArgument("all", false);

    // Unlike the other flags, failing on offenders defaults to true.
    failOnOffenders = getBooleanArgument("fail-on-offenders", true);

    if (hasArgument("identifier-on-offender")) {
      offenderMessage = getOptionalArgument("identifier-on-offender", dh);
    }

    // prepare runs before hierarchy and measureConfig are used by the offender reader and the
    // comparisons below.
    prepare(dh);

    // load local offenders
    if (!dh.getContext().getLanguagePack().supportsXsOffenders())
      throw new IllegalStateException("check-xs is not supported for this language pack.");

    OffendersReader or;

    // The reader is built from the hierarchy and measure configuration; a null reader stops the
    // task.
    or = (OffendersReader) dh.getContext().getLanguagePack().createOffendersReader(hierarchy, measureConfig);

    if (or == null)
      throw new IllegalStateException("cannot get local offenders using this language pack");

    @SuppressWarnings("unchecked")
    List localOffenders = or.getItems();

    // load offenders from baseline
    @SuppressWarnings("unchecked")
    List baseOffenders = loadBaselineOffenders(dh);

    // prepare writing the output file using the following formatting info
    // <xs-offenders>
    //  <new-offender> name + xs-value </new-offender>
    //  <increased-offender>  name + old xs-value + new xs-value </increased-offender>
    //  <unchanged-offender> name + xs-value </unchanged-offender>
    //  <decreased-offender> name + xs-value</decreased-offender>
    // </xs-offenders>

    String output = getOptionalArgument(ConfigArguments.OUTPUT_FILE_KEY, dh);
    // The file output is optional; without it, only the directory report and the console show
    // results.
    if (output != null) {
      File of = new File(output);
      HeadwayLogger.info("Target file: " + of.getCanonicalPath());

      if (of.getParentFile() != null)
        of.getParentFile().mkdirs();

      this.output = new FileOutputStream(of);
    }

    String sOutputDir = getOptionalArgument(ConfigArguments.OUTPUT_DIR_KEY, dh);
    File dirTarget = null;
    FileOutputStream dirFile = null;
    XMLPrinter dirOutput = null;
    // A failure to create the directory report is only logged; dirOutput stays null, and that
    // report is skipped from then on.
    if (sOutputDir != null) {
      try {
        dirTarget = new File(sOutputDir, "offenders.xml");
        HeadwayLogger.info("Target dir-file: " + dirTarget.getCanonicalPath());

        if (dirTarget.getParentFile() != null) {
          dirTarget.getParentFile().mkdirs();
        }

        dirFile = new FileOutputStream(dirTarget);
        dirOutput = new XMLPrinter(dirFile);
      } catch (Exception e) {
        HeadwayLogger.warning("Offenders XML report could not be created. " + "Error reported: " + e.getMessage());
        dirOutput = null;
      }
    }

    XMLPrinter xOutput = null;
    if (this.output != null) {
      if (verbose) {
        HeadwayLogger.info("Writing offenders to file...");
      }
      xOutput = new XMLPrinter(this.output);
      xOutput.startElement("xs-offenders");
      xOutput.write("domain", Branding.getBrand().getAppName());
      xOutput.write("generated-at", new Date());
    }

    if (dirOutput != null) {
      dirOutput.startElement("xs-offenders");
      dirOutput.write("domain", Branding.getBrand().getAppName());
      dirOutput.write("generated-at", new Date());
    }

    // Maps each baseline key to its entry. Keys are stored even when no matching object is found,
    // so a local offender with that key is never reported as new.
    Map oHash = new HashMap();
    if (baseOffenders != null) {
      if (verbose) {
        HeadwayLogger.info("Checking against baseline...");
      }
      for (int i = 0; i < baseOffenders.size(); i++) {

        OffenderEntry oent = (OffenderEntry) baseOffenders.get(i);
        // A null key in the baseline aborts the whole task.
        if (oent.key == null) {
          // This should not occur
          throw new IllegalStateException("Null key. This should not happen!");
        }

        // The string key "root" stands for the hierarchy root and is stored under the root's own
        // key.
        if (oent.key instanceof String && oent.key.toString().equals("root")) {
          compareOffender(hierarchy.root, oent, xOutput, dirOutput);
          oHash.put(hierarchy.root.getKey(), oent);
        } else {
          Object oKey = oent.key;
          // XbElement keys are replaced by the element's key, so the lookup and oHash use that
          // key.
          if (oent.key instanceof com.miretra.foundation.xb.XbElement) {
            oKey = ((com.miretra.foundation.xb.XbElement) oent.key).getKey();
          }
          HiViewObject o = hierarchy.findObject(oKey, false);
          // Baseline entries with no matching object are not compared, but they are still recorded
          // in oHash.
          if (o != null)
            compareOffender(o, oent, xOutput, dirOutput);
          oHash.put(oKey, oent);
        }
      }
    }

    if (verbose) {
      HeadwayLogger.info("Checking existing...");
    }
    for (int i = 0; i < localOffenders.size(); i++) {

      HiViewObject o = (HiViewObject) localOffenders.get(i);

      // now, check to see if the object was in the baseline XS offenders
      // -- if not, then it is a new offender

      PropertyMap p = ItemPersister.toProperties(dh.getContext().getLanguagePack().getPersistence().getPropertyWriter(), o);

      Object oKey = ItemPersister.restoreKey(dh.getContext().getLanguagePack(),
          dh.getContext().getLanguagePack().getPersistence().getKeyReader(), o.getModelItem(), p);

      // Offenders already present in the baseline were classified in the loop above; only the rest
      // are new.
      if (oHash.get(oKey) == null) {

        long thisXS = o.getMeasureValue(measureConfig.getMeasure()).getValue().longValue();

        if (verbose) {
          this.summary.out
              .println("**NEW** xs (" + thisXS + ") offender in " + o.toString());
        }

        if (xOutput != null) {
          // A new offender has no baseline value, so old-xs is written as 0; the file entry is
          // brief, while the directory entry includes metric details.
          writeOffender(xOutput, "new-offender", thisXS, 0, o, false);
        }

        if (dirOutput != null) {
          writeOffender(dirOutput, "new-offender", thisXS, 0, o, true);
        }

        this.offenderCount++;
      }
    }

    // Each report gets its closing tag before its stream is closed; these closes are not in a
    // finally block.
    if (xOutput != null) {
      xOutput.endElement("xs-offenders");
      this.output.close();
    }

    if (dirOutput != null) {
      dirOutput.endElement("xs-offenders");
      dirFile.close();
    }

    HeadwayLogger.info("Finished. Bye bye");

    if (offenderCount > 0) {
      // For example, with fail-on-offenders left at true, a "build" description and one increased
      // offender, the task throws "There are 1 offenders with increasing XS values"; otherwise
      // offenderMessage is printed.
      if (failOnOffenders && description.equals("build")) {
        if (showAll) {
          throw new S101HeadlessRuntimeException("There are " + offenderCount + " offenders with XS values.");
        } else {
          throw new S101HeadlessRuntimeException("There are " + offenderCount
              + " offenders with increasing XS values.");
        }
      } else {
        this.summary.out.println(offenderMessage);
      }
    }

  }

  /**
   * Returns without counting or writing when the object, the measure or the object's measure value
   * is null.
   */
  private void compareOffender(HiViewObject o, OffenderEntry oent, XMLPrinter xOutput, XMLPrinter dirOutput) {
    if (o == null || measureConfig.getMeasure() == null || o.getMeasureValue(measureConfig.getMeasure()) == null) {
      return;
    }

    long thisXS = o.getMeasureValue(measureConfig.getMeasure()).getValue().longValue();
    // With a baseline value of 10, a current value of 12 is always counted as increased. A value
    // of 8 (decreased) or 10 (unchanged) is counted only when showAll is set and the value is
    // above 0.
    if (thisXS > oent.xs) {
      if (verbose) {
        this.summary.out.println("xs (" + thisXS + ") increased for "
            + oent.key.toString());
      }

      if (xOutput != null)
        writeOffender(xOutput, "increased-offender", thisXS, oent.xs, o, false);

      if (dirOutput != null)
        writeOffender(dirOutput, "increased-offender", thisXS, oent.xs, o, true);

      this.offenderCount++;
    } else {
      if (thisXS < oent.xs) {
        if (showAll && thisXS > 0)
          this.offenderCount++;

        if (verbose) {
          this.summary.out.println("xs (" + thisXS + ") decreased for " + oent.key.toString());
        }

        // Decreased and unchanged entries are written in detail to both outputs; increased entries
        // are brief in the file output.
        if (xOutput != null)
          writeOffender(xOutput, "decreased-offender", thisXS, oent.xs, o, true);

        if (dirOutput != null)
          writeOffender(dirOutput, "decreased-offender", thisXS, oent.xs, o, true);
      } else {
        if (showAll && thisXS > 0)
          this.offenderCount++;

        if (xOutput != null)
          writeOffender(xOutput, "unchanged-offender", thisXS, oent.xs, o, true);

        if (dirOutput != null)
          writeOffender(dirOutput, "unchanged-offender", thisXS, oent.xs, o, true);
      }
    }
  }

  /**
   * Writes one element with type, name, current and old XS, and size. When detailed, it adds one
   * metric element for each rule of a compound measure whose filter accepts the object and for
   * which the object has a metric value. A measure that is not compound adds no metric elements.
   */
  private void writeOffender(XMLPrinter x, String eleName, long xs, long oldxs, HiViewObject o, boolean detailed) {
    x.startElement(eleName);
    x.write("type", o.getTypeName());
    x.write("name", o.getName(true));
    x.write("xs", xs);
    x.write("old-xs", oldxs);
    x.write("size", o.getSize());
    if (detailed) {

      x.write("size", o.getSize());

      if (measureConfig.getMeasure() instanceof com.miretra.foundation.measures.CompoundMeasure) {
        com.miretra.foundation.measures.CompoundMeasure xsMeasure =
            (com.miretra.foundation.measures.CompoundMeasure) measureConfig.getMeasure();

        for (int i = 0; i < xsMeasure.getCount(); i++) {
          MeasureRule met = xsMeasure.get(i);
          if (met.getFilter().accepts(o)) {

            // this measure applies
            MetricTemplate metTemplate = met.getMetric();
            MetricValue m = o.getMetricValue(metTemplate);

            if (m != null) {
              x.startElement("metric");

              x.write("name", metTemplate.getName());
              x.write("value", m.getValue());
              x.write("threshold", met.getThreshold());

              x.endElement("metric");
            }
          }
        }
      }
    }
    x.endElement(eleName);
  }

  @SuppressWarnings("rawtypes")
  private List loadBaselineOffenders(ConfigSource dh) throws SAXException {
    // Stays null unless a repository, a depot, a snapshot and its offenders file are all found.
    List offenders = null;
    Repository repos = resolveRepository(dh, false, null);
    if (repos != null) {

      // get everything you need
      String projectPath = getArgumentValue("project", dh, true);
      String baselineName = getOptionalArgument("baseline", dh);

      Depot proj = repos.findDepotByName(projectPath);
      if (proj != null) {
        if (verbose) {
          HeadwayLogger.info("Loading baseline snapshot");
        }

        // The latest good snapshot is the default. Any other label replaces it with no fallback,
        // so an unknown label leaves s null and returns no baseline.
        Snapshot s = proj.getLatestGoodSnapshot();
        if (baselineName != null && !baselineName.toLowerCase().equals("latest"))
          s = proj.getSnapshotByLabel(baselineName);

        if (s != null) {
          // A snapshot without the offenders entry only logs an error, and the method returns
          // null.
          ResourceLocator file = s.getEntry("xs-offenders.hsx");
          try {
            OffendersReader or = new OffendersReader();
            offenders = (List) or.read(file.open(), dh
                .getContext().getLanguagePack(), hierarchy.root);
          } catch (FileNotFoundException fnf) {
            HeadwayLogger
                .error(" XS offenders file not available for baseline ("
                    + s.getLabel()
                    + "). Please try a more recent snapshot. Skipping.");
          }

        }
      }
    }

    return offenders;
  }
}
