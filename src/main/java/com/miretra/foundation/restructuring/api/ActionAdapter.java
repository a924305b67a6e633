/*
 * Presents a RefactoringAction as an IAction under an id the caller chooses, forwarding each query
 * to the action or to its navigatable item. getName and getDescription both return the action's
 * description.
 */
package com.miretra.foundation.restructuring.api;

import com.miretra.foundation.restructuring.actions.RefactoringAction;

public class ActionAdapter implements IAction {

  final RefactoringAction action;
  final int actionId;

  public ActionAdapter(RefactoringAction action, int actionId) {
    this.action = action;
    this.actionId = actionId;
  }

  @Override
  public String getName() {
    return action.getDescription();
  }

  @Override
  public String getDescription() {
    return action.getDescription();
  }

  @Override
  public int getID() {
    return actionId;
  }

  /**
   * The four navigation methods call getNavigatableItem() directly, so they need an action that
   * has one. The Action constructor, by contrast, accepts null there.
   */
  @Override
  public String getPathToNavigateTo() {
    return action.getNavigatableItem().getPathToNavigateTo();
  }

  @Override
  public boolean hasPath() {
    return action.getNavigatableItem().hasPath();
  }

  @Override
  public boolean hasSignature() {
    return action.getNavigatableItem().hasSignature();
  }

  @Override
  public String getSignature() {
    return action.getNavigatableItem().getSignature();
  }

  @Override
  public boolean isApplied() {
    return action.isApplied();
  }

  @Override
  public boolean wasLastApplied() {
    return action.wasLastApplied();
  }

}
