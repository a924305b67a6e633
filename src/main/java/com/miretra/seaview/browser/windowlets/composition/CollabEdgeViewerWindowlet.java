package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.breakout.Breakout;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;

import org.jdom2.Element;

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
   * @param element   a {@link org.jdom2.Element} object.
   */
  public CollabEdgeViewerWindowlet(RegionalController browser, Element element) {
    super(browser, element);
  }

  /** {@inheritDoc} */
  @Override
  protected String getTreeTitle() {
    return "<html>Select an item in the left tree to find out what it uses, or " +
            "an item in the right tree to find out what it is used by. <br>Use " +
            "CTRL+click to deselect";
  }

  /** {@inheritDoc} */
  @Override
  protected boolean supportsTrees() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isFlattenByDefault() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected Breakout resolveBreakout(BrowserEvent event) {
    // The items picked in the collaborations' trees: the user (left) and the item used (right).
    return new Breakout(event.getFocus(), event.getSelection());
  }

}
