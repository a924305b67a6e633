package com.miretra.foundation.layering;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A change applied through LayeringSystem.process, where applyChanges runs between the model's
 * prepareUpdate and fixUp.
 */
public abstract class LayeringEdit extends LayeringEvent {
  
  /**
   * The attachments of this edit, created on first access
   */
  private ArrayList attachments = null;
  
  protected boolean finished = false;

  public abstract void applyChanges();

  public boolean canApply() {
    return true;
  }
  
  public ArrayList getAttachments() {     
    // Created on the first call. Later calls return the same list, which is never null.
    if (attachments == null) attachments = new ArrayList();
    return attachments;
  }
  
  /**
   * Flag indicating whether or not this edit is creating a new set of changes.
   */
  public abstract boolean isCreating();

  /**
   * Flag indicating whether this edit is reversible.
   *
   * @return  Flag indicating whether this edit is reversible
   */
  public boolean isReversible() {
    return false;
  }

  /**
   * Flag indicating whether this edit has been finished
   *
   * @return  true if the edit has been finished
   */
  public boolean isFinished() {
    return finished;
  }


  /**
   * Flag indicating whether this edit is undoable
   *
   * @return  true if the edit is undoable
   */
  public boolean isUndoable() {
    return true;
  }


  /**
   * Flag indicating whether this edit is enabled
   *
   * @return  Flag indicating whether this edit is enabled
   */
  public boolean isEnabled() {
    return true;
  }


  /**
   * Flag indicating whether it is possible to cancel this edit while it is running.
   *
   * @return  Flag indicating whether it is possible to cancel this edit while it is running.
   */
  public boolean isCancelable() {
    return false;
  }

  public LayeringElement getTargetElement() {
    return null;
  }

  public boolean isUpdating() {
    // By default an edit is updating exactly when it is creating.
    return isCreating();
  }
  
  public boolean needsRefresh() {
    return true;
  }
  
  public abstract Model getModel();

  /**
   * An edit runs as a command through the update cycle of its model's system.
   */
  @java.lang.Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    LayeringCommands.applyEdit(this);
    return null;
  }

  /**
   * An edit can run when it can be applied.
   */
  @java.lang.Override
  public String validate() {
    return canApply() ? null : "The edit cannot be applied";
  }

  /**
   * An undoable edit is recorded by its model's update cycle.
   */
  @java.lang.Override
  public boolean canUndo() {
    return isUndoable();
  }

  /**
   * The target element, when it is an object placed in the diagram.
   */
  @java.lang.Override
  public LayeredObject getTarget() {
    LayeringElement e = getTargetElement();
    return e instanceof LayeredObject ? (LayeredObject) e : null;
  }
  
  public boolean shouldFixUp() {
    // Returning false makes LayeringSystem.process skip Model.fixUp after applyChanges.
    return true;
  }
  
  /**
   * Flag indicating whether this edit has a model
   */
  public boolean hasModel() {
    // When false, process neither prepares nor fixes up any model. notifyEdited still calls
    // getModel whatever this returns.
    return true;
  }
  
  public Point2D getPosition() {
    return null;
  }
}
