package com.miretra.foundation.layering.runtime;

import org.jdom.Element;

/**
 * An dependency that is part of the LSR runtime.
 */
public interface LSRDependency {

  /**
   * Returns the source of this dependency.
   *
   * @return Object
   */
  public Object getSource();

  /**
   * Returns the navigatable source name of this dependency.
   *
   * @return String
   */
  public String getNavigatableSourceName();

  /**
   * Returns the target of this dependency.
   *
   * @return Object
   */
  public Object getTarget();

  /**
   * Returns the navigatable target name of this dependency.
   *
   * @return String
   */
  public String getNavigatableTargetName();

  /**
   * Determines if this is a new dependency vs. an old one.
   *
   * @return boolean value
   */
  public boolean isNew();

  /**
   * Called when this dependency violates the given association.
   *
   * @param rt the violated association
   * @param rtmodel the runtime model containing the association
   */
  public void violates(Object rt, Object rtmodel);

  /**
   * Returns an XML dump of this dependency node.
   * 
   * @return an XML element
   */
  public org.jdom2.Element toElement();

  /**
   * Returns the weight of this dependency.
   */
  public int getWeight();


  /**
   * The model edge this dependency stands for.
   */
  public com.miretra.foundation.graph.Edge getEdge();
}
