package com.miretra.foundation.layering.runtime;

/**
 * A target together with a label.
 */
public class LabelledTarget {
  private Target target ;
  private String label ;

  /**
   * Constructor
   */
  public LabelledTarget(Target TARGET, String LABEL) {
    // Neither argument is checked; either may be null and is returned as given.
    target = TARGET ;
    label = LABEL ;
  }

  /**
   *
   * @return the label
   */
  public String getLabel() {
    return label ;
  }

  /**
   * @return the target
   */
  public Target getTarget() {
    return target ;
  }

}
