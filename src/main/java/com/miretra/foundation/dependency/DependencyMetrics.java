/*
 * Declares a measurable model object that stores a Number for each integer scope and reports a
 * total and a bounding range, alongside nine integer constants valued one through nine.
 */
package com.miretra.foundation.dependency;

import com.miretra.util.model.ModelObject;

public interface DependencyMetrics extends ModelObject, Measurable {

  /**
   * Interface fields are implicitly public, static and final, so every implementation shares this
   * single zero value.
   */
  final Number DEFAULT_VALUE = new Integer(0);

  public final static int KIND_ONE = 1;

  public final static int KIND_TWO = 2;

  public final static int KIND_THREE = 3;

  public final static int KIND_FOUR = 4;

  public final static int KIND_FIVE = 5;

  public final static int KIND_SIX = 6;

  public final static int KIND_SEVEN = 7;

  public final static int KIND_EIGHT = 8;

  public final static int KIND_NINE = 9;

  Range getBounds();

  Number getTotal();

  Number getValueAt(int scope);

  void setValueAt(int scope, Number value);

}
