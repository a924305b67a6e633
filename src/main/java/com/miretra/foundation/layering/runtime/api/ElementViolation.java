/*
 * Wraps one violation element from JDOM, reading its from, to, type, diagram, new and weight
 * attributes once in the constructor and serving them through the IViolation getters.
 */
package com.miretra.foundation.layering.runtime.api;

import org.jdom2.Element;

/**
 * An implementation of IViolation which is built using JDom elements.
 */
public class ElementViolation implements IViolation {
  
  final String from;
  final String to;
  final String type;
  final boolean isNewFlag;
  final int weight;
  final String diagram;
  
  public ElementViolation(Element violation) {
    from = violation.getAttributeValue("from");
    to = violation.getAttributeValue("to");
    type = violation.getAttributeValue("type");
    diagram = violation.getAttributeValue("diagram");
    // Boolean.parseBoolean yields false for a missing attribute or any value other than "true" in
    // any letter case.
    isNewFlag = Boolean.parseBoolean(violation.getAttributeValue("new"));
    // A missing or non-numeric weight makes Integer.parseInt throw, so construction fails.
    weight = Integer.parseInt(violation.getAttributeValue("weight"));
  }

  @Override
  public String getFrom() {
    return from;
  }

  @Override
  public String getTo() {
    return to;
  }

  @Override
  public boolean isNew() {
    return isNewFlag;
  }

  @Override
  public String getDiagram() {
    return diagram;
  }
  
  @Override
  public int getWeight() {
    return weight;
  }
  
  @Override
  public String toString() {
    // For example, from "a", to "b" and weight 3 give "a violates b (3)".
    String violationsDescription = from + " violates " + to +
                                   " (" + weight + ")";
    
    return violationsDescription;
  }
}
