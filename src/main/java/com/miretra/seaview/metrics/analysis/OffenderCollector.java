/*
 * Works out the XS offenders for a session's hierarchy and writes each one as XML attributes,
 * followed by nested metric elements that show why it offends. The constructor computes the total
 * on the metric source, then builds an XSContext and a SliceCollection from that same source.
 * getItems hands the slice collection's offenders to the inherited reader, and writeItem renders
 * one of them. In the options map, any non-null value under "sig", "xs" or "size" leaves that
 * attribute out.
 */
package com.miretra.seaview.metrics.analysis;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Measure;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.metrics.MetricSource;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.metrics.ThresholdList;
import com.miretra.seaview.pages.collectors.OffendersReader;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

import java.util.List;

/**
 * <p>Title: OffenderCollector</p>
 * <p>Description: Writes XS offenders together with the metrics that
 * define them.</p>
 */
public class OffenderCollector extends OffendersReader {

  // the options refer to this
  final MetricSource metricSource;
  final SliceCollection slices;

  public OffenderCollector(MetricSource metricSource, HiViewContext session) {
    this.metricSource = metricSource;
    // The returned total is not kept; the call runs before the XSContext and SliceCollection are
    // built from the same metric source.
    metricSource.getTotal(session.getHierarchy(), true, true);

    XSContext xsContext = new XSContext(session.getHierarchy(), metricSource);
    slices =
      new SliceCollection(xsContext, session);
  }


  @Override
  public List getItems() {

    return slices.getOffenders();
  }

  @Override
  protected void writeItem (XMLPrinter xml, HiViewObject item, PropertyMap options) {

    // name, filesig, filepath
    xml.attribute("xs-name", item.getDisplayName(true));
    xml.attribute("xs-type", item.getType());

    // optionally add the file details
    String path = item.getPath();
    if (path != null) {
      xml.attribute("path", path);
    }

    String sig = item.getSignature();
    // A path is written whenever the item has one, but the signature is written only if the item
    // has one and the "sig" option is unset.
    if (sig != null && options.get("sig") == null) {
      xml.attribute("sig", sig);
    }

    // metrics
    if (options.get("xs") == null) {
      xml.attribute("xs", item.getMeasure(metricSource.getMetric()).getValue());
    }
    if (options.get("size") == null) {
      xml.attribute("size", item.getSize());
    }

    // summarize the metrics that define this XS (if a threshold list only)
    if (metricSource.getMetric() instanceof ThresholdList) {
      // With a threshold list, only thresholds whose scope includes the item produce output, and
      // an included threshold is skipped if the item has no measure for its metric. For example,
      // if thresholds on A and B exist but only A's scope covers the item, exactly one metric
      // element (A) is written, with its name, value and threshold.
      ThresholdList defn = (ThresholdList)metricSource.getMetric();

      for (int j=0; j<defn.getThresholdCount(); j++) {
        MetricThreshold threshold = defn.getThreshold(j);

        if (threshold.getScope().includes(item)) {
          Metric m =threshold.getMetric();

          Measure v = item.getMeasure(m);
          if (v != null) {
            xml.startElement("metric");
            xml.attribute("name", m.getName());
            xml.attribute("value", v.getValue());
            xml.attribute("threshold", threshold.getThreshold());
            xml.endElement("metric");
          }
        }
      }
    }
    // summarize a single threshold
    else if (metricSource.getMetric() instanceof MetricThreshold) {
      // A single threshold writes only the item's value for the threshold's metric, with no name
      // or threshold attribute; any other metric type adds no nested element.
      MetricThreshold defn = (MetricThreshold)metricSource.getMetric();
      xml.startElement("metric");
      xml.attribute(
        "value",
        item.getMeasure(defn.getMetric()).getValue());
      xml.endElement("metric");
    }

  }

}
