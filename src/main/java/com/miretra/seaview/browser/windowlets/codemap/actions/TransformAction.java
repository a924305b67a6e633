/*
 * Subclasses supply copyToClipboard. execute clears the added list, runs copyToClipboard and
 * always returns null. The action reports itself as a bulk job through isCompound.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An action that hands the items of a layering on to the clipboard: running it copies them, and
 * keeps the model nodes it copied. It changes nothing, so it is not undone.
 */
abstract class TransformAction extends LayeringEvent {

  protected final LayeringModel model;

  /** The model nodes copied by the last run. */
  protected final List added = new ArrayList();

  protected TransformAction(LayeringModel model) {
    this.model = model;
  }

  /** Whether the action is made of many changes, run as one long (bulk) job. */
  public boolean isCompound() {
    // Subclasses can override this to run as an ordinary job, since isBulk just returns it.
    return true;
  }

  @Override
  public boolean isBulk() {
    return isCompound();
  }

  public abstract void copyToClipboard();

  @Override
  public String execute() {
    // Clearing first means added holds only the nodes of this run; the list is left for
    // copyToClipboard to fill.
    added.clear();
    copyToClipboard();
    return null;
  }

  @Override
  public LayeringModel getModel() {
    return model;
  }
}
