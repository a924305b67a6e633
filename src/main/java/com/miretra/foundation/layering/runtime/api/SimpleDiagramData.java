package com.miretra.foundation.layering.runtime.api;

import java.io.Serializable;

/**
 * Holds name and violation data for a particular diagram 
 */
public class SimpleDiagramData implements Serializable {
  
  /**
   * Name of Diagram
   */
  public String name;
  /**
   * Number of violations in the Diagram
   */
  public int numViolations;
  /**
   * Number of weighted violations in the Diagram
   */
  public int numWeightedViolations;
  /**
   * The PNG for the Diagram
   */
  public String pngFilename;
  
  /**
   * Constructor
   * @param diagram Diagram to create data from
   * @param pngFilename The PNG for the Diagram
   */
  public SimpleDiagramData(IDiagram diagram, String pngFilename) {
    // Values are copied once here, so later changes to the diagram are not reflected in this
    // object.
    name = diagram.getName();
    numViolations = diagram.getNumViolations();
    numWeightedViolations = diagram.getNumWeightedViolations();
    this.pngFilename = pngFilename;
  }

  @Override
  public String toString() {
    // Returns only the name, which may be null if the diagram had none.
    return name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getNumViolations() {
    return numViolations;
  }

  public void setNumViolations(int numViolations) {
    this.numViolations = numViolations;
  }

  public int getNumWeightedViolations() {
    return numWeightedViolations;
  }

  public void setNumWeightedViolations(int numWeightedViolations) {
    this.numWeightedViolations = numWeightedViolations;
  }

  public String getPngFilename() {
    return pngFilename;
  }

  public void setPngFilename(String pngFilename) {
    this.pngFilename = pngFilename;
  }
  
}
