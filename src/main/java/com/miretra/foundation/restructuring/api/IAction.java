/*
 * Read-only view of a refactoring action: its id, text, navigation path, signature and applied
 * state.
 */
package com.miretra.foundation.restructuring.api;

public interface IAction {

  public String getName();

  public int getID();

  public String getPathToNavigateTo();

  public String getDescription();

  public boolean hasPath();

  public boolean hasSignature();

  public String getSignature();

  public boolean isApplied();

  public boolean wasLastApplied();

}
