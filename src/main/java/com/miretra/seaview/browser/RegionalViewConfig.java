/*
 * View configuration that reads the needs-metrics, needs-arch and needs-map attributes of its XML
 * element and switches on the matching features of the shared RegionalController.
 */
package com.miretra.seaview.browser;

import com.miretra.util.xml.context.XmlContext;
import com.miretra.widgets.frames.FrameFactory;
import com.miretra.widgets.views.ViewConfig;

import org.jdom2.Element;

/**
 * Simple extension to allow swing components in view to be enabled/disabled
 * according to configuration.
 */
public class RegionalViewConfig extends ViewConfig implements com.miretra.widgets.frames.PerspectiveFrame {

  private final RegionalController regionalController;

  public RegionalViewConfig(Element config, XmlContext context, FrameFactory factory, RegionalController regionalController) {
    super(config, context, factory);
    this.regionalController = regionalController;

    // Only the exact value "true" has effect, and features are only switched on here, never off,
    // so one view needing a feature keeps it on for the controller even when other views omit the
    // attribute.
    if ("true".equals(config.getAttributeValue("needs-metrics")))
      this.regionalController.setMetricsEnabled(true);
    if ("true".equals(config.getAttributeValue("needs-arch")))
      this.regionalController.setArchitectureEnabled(true);
    if ("true".equals(config.getAttributeValue("needs-map")))
      this.regionalController.setMapsEnabled(true);

  }

  public final RegionalController getRegionalController() {
    return regionalController;
  }

  /** Same as {@link #getRegionalController()}. */
  public final RegionalController getRegion() {
    return regionalController;
  }

}
