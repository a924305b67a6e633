package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.breakout.Breakout;
import com.miretra.foundation.graph.Dependency;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;

import org.jdom2.Element;

/**
 * Dependency breakout for a dependency picked in the graph or matrix, shown without a tree and not
 * flattened.
 */
public class GraphEdgeViewerWindowlet extends DependencyBreakoutWindowlet {

  /**
   * <p/>
   * Constructor for GraphEdgeViewerWindowlet.
   * </p>
   *
   * @param browser a {@link com.miretra.seaview.browser.RegionalController} object.
   * @param element   a {@link org.jdom2.Element} object.
   */
  public GraphEdgeViewerWindowlet(RegionalController browser, Element element) {
    super(browser, element);
  }

  /** {@inheritDoc} */
  @Override
  protected String getTreeTitle() {
    return "<html>Select a dependency in the graph (or a cell in the matrix) " +
            "to view its breakout";
  }

  /** {@inheritDoc} */
  @Override
  protected boolean supportsTrees() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isFlattenByDefault() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected Breakout resolveBreakout(BrowserEvent inbound) {

    // user clicked on a dependency in the graph?
    if (inbound.getPayload() instanceof Dependency) {
      // Only an event carrying a Dependency gives a breakout, of the items at its ends; any other
      // event gives null.
      Dependency d = (Dependency) inbound.getPayload();
      return new Breakout(getHiView().findObject(d.from), getHiView().findObject(d.to));
    }

    else
      return null;

  }

}
