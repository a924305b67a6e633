package com.miretra.seaview.metrics.analysis;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.Measure;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.MetricComparators;
import com.miretra.foundation.metrics.MetricSource;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.metrics.ThresholdList;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.seaview.pages.collectors.BaseCollector;
import com.miretra.util.ListSorter;

import java.util.List;

import org.jdom2.Element;

/**
 * <p>Title: XSCollector</p>
 * <p>Description: Collects the XS summary, its slices and offenders.</p>
 */
public class XSCollector extends BaseCollector {

  /**
   * Writes an "xs-summary" element holding one summary of all slices and one list of all
   * offenders, then attaches it to the context.
   */
  @Override
  public void collect(ViewContext context) {

    long t1 = System.currentTimeMillis();
    HeadwayLogger.debug("Collecting ... " + this.getClass().getName ());

    Element xseNode = addElement(context.getRoot(), "xs-summary");

    // metric source and hierarchy to analyse
    MetricSource metricSource = context.getMetricSource (true);
    HiViewContext hvContext = context.getHiViewContext (true);
    Hierarchy hierarchy = hvContext.getHierarchy();
    Measure totalXSEngine = metricSource.getTotal(hierarchy, true, true);

    XSContext xsContext = new XSContext(hierarchy, metricSource);
    SliceCollection slices = new SliceCollection(xsContext, null, hvContext, true);
    // The slice context's metric may be a ThresholdList or any other metric type;
    // writeOffenders handles each kind.
    Metric thresholds = slices.getContext().getMetricSource().getMetric();

    //  write out a summary of XS
    writeSlices (slices, totalXSEngine, xseNode, getProperties().getInt("max-violators-per-slice", 5));

    //  write out all offenders
    writeOffenders (slices.getOffenders(), thresholds, xseNode, getProperties().getInt("max-violators-all", 10));

    attachResults(context, xseNode);

    // Integer division by 1000 truncates, so 1999 ms logs as 1 second and anything under a second
    // logs as 0.
    HeadwayLogger.debug("Done collecting ... " + this.getClass().getName () + ": " + (System.currentTimeMillis() - t1)/1000 + " seconds");
  }

  /**
   * Writes one "summary" element with the hierarchy size, total and average XS, then one "slice"
   * child per slice. Each slice carries its own offender list, capped at nContibutorsPerSlice.
   */
  private void writeSlices (SliceCollection slices, Measure totalXSEngine, Element summary, int nContibutorsPerSlice) {

    // each slice has total XSE and average XSE
    Element e = addElement(summary, "summary");
    setAttribute(e, "size", slices.getContext().getHierarchy().getSize());
    setAttribute(e, "cumulative-xs", totalXSEngine.getValue());
    setAttribute(e, "average-xs", slices.getAverage());

    // each slice has name, total, and offenders
    for (int i=0; i<slices.getSliceCount(); i++) {

      Slice slice = slices.getSlice(i);
      Element sliceNode = this.addElement(e, "slice");
      MetricThreshold threshold = slice.getThreshold();

      setAttribute(sliceNode, "metric", threshold.getMetric().getName());
      setAttribute(sliceNode, "threshold", threshold.getThreshold());
      setAttribute(sliceNode, "scope", threshold.getScope());
      setAttribute(sliceNode, "num-contributors", slice.getContributorCount());
      setAttribute(sliceNode, "num-offenders", slice.getOffenderCount());
      setAttribute(sliceNode, "cumulative-xs", slice.getCumulativeXS());
      setAttribute(sliceNode, "proportion-of-xs", slice.getProportion());

      // Each slice sorts and details its offenders by its single threshold, so writeOffenders
      // takes its MetricThreshold branch here.
      writeOffenders (slice.offenders, slice.getThreshold(), sliceNode, nContibutorsPerSlice);

    }


  }

  /**
   *
   * @param offenders items to list
   * @param metric Metric used for sorting and detail
   * @param parent Element
   * @param maxViolators int, zero or less means no limit
   */
  private void writeOffenders (List<HiViewObject> offenders, Metric metric, Element parent, int maxViolators) {

    // sorted
    ListSorter sorter =
      new ListSorter(new MetricComparators.ByMeasure(metric));
    // Descending order puts the largest measures first, so truncation keeps the worst offenders.
    sorter.setAscending(false);
    List ordered = sorter.sort (offenders);

    Element e = this.addElement(parent, "offenders");
    // The count is the full number of offenders, taken before any truncation.
    setAttribute(e, "count", ordered.size());

    // each offender is listed in parent metric's units
    for (int i=0; i<ordered.size(); i++) {
      // With maxViolators 5, items 0 to 4 are written and truncated-at="5" is added only when a
      // sixth item exists. A value of zero or less writes every item.
      if (maxViolators > 0 && i == maxViolators) {
        setAttribute(e, "truncated-at", i);
        break;
      }
      HiViewObject o = (HiViewObject)ordered.get(i);
      // offender element
      Element offenderNode = addItemElement(e, o);
      setAttribute(offenderNode, "size", o.getSize());

      // summarize the metrics that define this XS (if a threshold list only)
      if (metric instanceof ThresholdList) {
        setAttribute(offenderNode, "xs", o.getMeasure(metric).getValue());
        ThresholdList defn = (ThresholdList)metric;

        for (int j=0; j<defn.getThresholdCount(); j++) {
          MetricThreshold threshold = defn.getThreshold(j);

          // Only thresholds whose scope includes this item are listed, and a metric with no
          // measure for the item is skipped.
          if (threshold.getScope().includes(o)) {
            Metric m =threshold.getMetric();

            Measure v = o.getMeasure(m);
            if (v != null) {
              Element mn = addElement(offenderNode, "metric");
              setAttribute(mn, "name", m.getName());
              setAttribute(mn, "value", v.getValue());
              setAttribute(mn, "threshold", threshold.getThreshold());

            }
          }
        }
      }
      // summarize a single threshold
      else if (metric instanceof MetricThreshold) {
        setAttribute(offenderNode, "value", o.getMeasure(((MetricThreshold)metric).getMetric()).getValue());
      }
      else {
        // Other metric types get only the item and its size.
        HeadwayLogger.info("Unexpected case in XSCollector::attachViolatorsInfo");
      }

    }

  }
}
