package com.miretra.assemblies.seaview.headless;

/**
 * An abstract version of HeadlessOperation.
 */
public abstract class AbstractHeadlessOperation extends HeadlessOperation {
  
  /**
   * Passes the name through unchanged and adds no behaviour.
   */
  public AbstractHeadlessOperation (String name) {
    super(name);
  }
  
}
