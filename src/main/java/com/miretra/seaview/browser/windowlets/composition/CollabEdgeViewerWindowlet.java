package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.seaview.DependencyPair;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.RegionalController;

import org.jdom.Element;

/**
 * Dependency breakout shown as a flattened tree view, driven by selections in its own left and
 * right trees.
 */
public class CollabEdgeViewerWindowlet extends DependencyBreakoutWindowlet {

  /**
   * <p/>
   * Constructor for CollabEdgeViewerWindowlet.
   * </p>
   *
   * @param browser a {@link com.miretra.seaview.browser.RegionalController} object.
   * @param ascan   a {@link org.jdom.Element} object.
   */
  public CollabEdgeViewerWindowlet(RegionalController browser, Element ascan) {
    super(browser, ascan);
  }

  /** {@inheritDoc} */
  @Override
  protected String getLabelText() {
    return "<html>Select an item in the left tree to find out what it uses, or " +
            "an item in the right tree to find out what it is used by. <br>Use " +
            "CTRL+click to deselect";
  }

  /** {@inheritDoc} */
  @Override
  protected boolean usesTreeView() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isFlattenByDefault() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected DependencyPair findTarget(NavigationEvent event) {
    // No dependency pair is derived from navigation events here; every event gives null.
    return null;
  }

}
