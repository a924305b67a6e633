/*
 * Describes a dependency as the runtime sees it: its source and target with their navigable names,
 * whether it is new, its weight and an XML form. The default violates(Object, Object) turns a
 * violated rule into an LSRViolation and passes it to violates(LSRViolation), which does nothing
 * unless an implementation overrides it. By default, getEdge finds the graph edge between source
 * and target.
 */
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
  public default void violates(Object rt, Object rtmodel) {
    // A LockableLink is first unwrapped to its rule, so a lock around an association is handled
    // like the association itself.
    if (rt instanceof LockableLink)
      rt = ((LockableLink) rt).getRule();
    // Anything that is not a RuntimeAssociation after unwrapping is ignored.
    if (rt instanceof RuntimeAssociation) {
      RuntimeAssociation a = (RuntimeAssociation) rt;
      // The model name comes from the RuntimeModel, or from String.valueOf for anything else,
      // which gives "null" for a null model.
      violates(new LSRViolation(this, rtmodel instanceof RuntimeModel ? ((RuntimeModel) rtmodel).getName() : String.valueOf(rtmodel), a.getCell(), a.getTarget()));
    }
  }

  /**
   * Called, through {@link #violates(Object, Object)}, with the violation this dependency makes. A
   * dependency that keeps no record of its violations (the default) leaves it.
   */
  public default void violates(LSRViolation violation) {
  }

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
   * The model edge this dependency stands for: by default the edge between its source and target
   * when they are graph nodes; null for a dependency between names, which stands for no edge.
   */
  public default com.miretra.foundation.graph.Edge getEdge() {
    Object source = getSource();
    Object target = getTarget();
    // Both ends must be Node instances; otherwise null is returned.
    if (source instanceof com.miretra.foundation.graph.Node && target instanceof com.miretra.foundation.graph.Node)
      return ((com.miretra.foundation.graph.Node) source).getEdge((com.miretra.foundation.graph.Node) target);
    return null;
  }
}
