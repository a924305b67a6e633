package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.graph.Dependency;
import com.miretra.seaview.DependencyPair;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.RegionalController;

import org.jdom.Element;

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
   * @param ascan   a {@link org.jdom.Element} object.
   */
  public GraphEdgeViewerWindowlet(RegionalController browser, Element ascan) {
    super(browser, ascan);
  }

  /** {@inheritDoc} */
  @Override
  protected String getLabelText() {
    return "<html>Select a dependency in the graph (or a cell in the matrix) " +
            "to view its breakout";
  }

  /** {@inheritDoc} */
  @Override
  protected boolean usesTreeView() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isFlattenByDefault() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected DependencyPair findTarget(NavigationEvent inbound) {

    // user clicked on a dependency in the graph?
    if (inbound.getItem() instanceof Dependency) {
      // Only an event whose item is a Dependency gives a pair; any other item gives null.
      return new DependencyPair((Dependency) inbound.getItem());
    }

    else
      return null;

  }

}
