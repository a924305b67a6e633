package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.browser.Selection;

/**
 * An observer of selections.
 */
public interface SelectionListener {

  /**
   * Called when a new selection event takes place.
   * @param sel The new selection.
   */
  void onSelect (Selection sel);
}
