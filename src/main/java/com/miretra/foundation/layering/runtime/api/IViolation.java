package com.miretra.foundation.layering.runtime.api;

/**
 * public API for a dependency violation.
 */
public interface IViolation {
  /**
   * The violating dependency runs from getFrom() to getTo().
   */
  public String getFrom();

  public String getTo();

  public boolean isNew();

  public String getDiagram();

  public int getWeight();
}
