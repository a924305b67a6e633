/*
 * Writes the configured threshold list as an "xs-config" element that has one "entry" child per
 * threshold, giving its metric name, threshold value and scope, and then attaches it to the
 * context's results. When the context has no threshold list, nothing is added or attached.
 */
package com.miretra.seaview.metrics.config;

import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.metrics.ThresholdList;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.seaview.pages.collectors.BaseCollector;

import org.jdom2.Element;

/**
 * <p>Title: XSConfigCollector</p>
 * <p>Description: Writes the metric configuration used for XS analysis</p>
 */
public class XSConfigCollector extends BaseCollector {

  @Override
  public void collect(ViewContext context) {
    HeadwayLogger.debug("Collecting ... " + this.getClass().getName ());

    ThresholdList thresholds = context.getThresholdList (false);
    if (thresholds != null) {
      Element xseNode = addElement(context.getRoot(), "xs-config");

      for (int i=0; i<thresholds.getThresholdCount(); i++) {
        MetricThreshold thres = thresholds.getThreshold(i);

        Element thresNode = addElement(xseNode, "entry");
        setAttribute(thresNode, "metric", thres.getMetric().getName());
        setAttribute(thresNode, "threshold", thres.getThreshold());
        setAttribute(thresNode, "scope", thres.getScope());
      }

      attachResults(context, xseNode);

    }
  }

}
