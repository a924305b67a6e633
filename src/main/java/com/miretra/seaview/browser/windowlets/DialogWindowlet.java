/*
 * Base for windowlets shown in dialogs: subclasses choose modality, which is non-modal by default.
 * openDialog wraps this windowlet in a new dialog over the browser's main frame, then displays the
 * given content.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.seaview.browser.Browser;
import com.miretra.widgets.windowing.Windowlet;
import com.miretra.widgets.windowing.WindowletDialog;

import javax.swing.WindowConstants;

public abstract class DialogWindowlet extends Windowlet {

  protected final Browser browser;

  public DialogWindowlet(Browser browser) {
    this(browser, false);
  }

  public DialogWindowlet(Browser browser, boolean modal) {
    super(modal);
    this.browser = browser;
  }

  // Shows this windowlet in its own dialog, owned by the browser's main window.
  public void openDialog(Object content) {
    WindowletDialog dialog = new WindowletDialog(browser.getMainWindow().getFrame(), this);
    // Closing disposes the dialog, and openDialog creates a new one on every call.
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.display(content);
  }

}
