package com.miretra.seaview.browser.interaces;

import com.miretra.widgets.actions.ButtonStyle;

/**
 * An interface for classes that get button styles.
 */
public interface ButtonStyleProvider {

  /**
   * Returns a style for a button.
   */ 
  public ButtonStyle getButtonStyle(String name);
  
}
