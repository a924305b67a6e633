/*
 * Looks up a cell in a model as an updating, non-creating edit. applyChanges asks the inner
 * ResultFetcher, which calls the model's lookupCell, and stores the cell in result. getResult and
 * getTargetElement return null until applyChanges has run, and after that the cell found, which
 * may itself be null.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;

/**
 * Purpose  : Operation to lookup an element in the model.
 */

public class ModelLookupOp extends LayeringEdit {

  public ModelLookupOp(Model model) {
    this.model = model;
    this.fetcher = new ResultFetcher();
  }

  @Override
  public boolean needsRefresh() {
    return false;
  }

  @Override
  public boolean isCreating() {
    // Not creating, so MutableRuntime.process performs it without recalculating the runtime.
    return false;
  }

  @Override
  public boolean isUpdating() {
    return true;
  }

  @Override
  public LayeringElement getTargetElement() {
    return getResult();
  }

  @Override
  public Model getModel() {
    return model;
  }

  @Override
  public void applyChanges() {
    // Need to store the resulting element in order to be able to get it once the
    // op has run.
    result = fetcher.fetchResult();
  }

  public Cell getResult() {
    return result;
  }

  protected final Model model;
  protected final ModelLookupOp.ResultFetcher fetcher;

  protected Cell result = null;

  /**
   * As an inner class it reads the enclosing op's model field.
   */
  private class ResultFetcher {

    Cell fetchResult() {
      return model.lookupCell();
    }


  }


}
