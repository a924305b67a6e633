package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.seaview.browser.BrowserModel;
import com.miretra.seaview.browser.Selection;

/**
 * A selection model defines the behavior of a window as it registers different
 * types of selection events.
 */
public interface SelectionModel {

  /**
   * The result of merging two selections.
   * @return the result of adding the second selection onto the first.
   */
  public Selection merge(Selection sel1, Selection sel2);


  /**
   * Removes the second selection from the first.
   */
  public Selection subtract(Selection sel1, Selection sel2);


  /**
   * Returns the user selection for hitting the specified element.
   * @param hit the element that was hit.
   * @param browser the browser.
   * @return the selection.
   */
  public Selection resolve(ImageRequest hit, BrowserModel browser);


  /**
   * Returns true if the selection represents an instance (or instances) that can
   * actually be dropped.
   * @param sel The selection to query
   * @return true if the selection represents an instance (or instances) that can
   * actually be dropped.
   */
  public boolean canDrop(Selection sel);


  /**
   * Registers a selection.
   * 
   * @param sel The new selection.
   */
  public void select(Selection sel);


  /**
   * Returns true if this element is selected, false otherwise.
   */
  public boolean isSelected(Selection e);


  /**
   * Gets the model of the browser in which the selection model resides.
   * @return the browser or window model.
   */
  public BrowserModel getModel();
}
