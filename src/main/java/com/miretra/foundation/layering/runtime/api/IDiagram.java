package com.miretra.foundation.layering.runtime.api;

import com.miretra.foundation.hiView.ImageRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

/**
 * public API for viewing and manipulating a dependency diagram.
 * 
 * This interface represents a runtime diagram object.
 * 
 */
public interface IDiagram {
  /**
   * Gets the image representation of the diagram described by this object.
   * Note that if the generateImage() method has not been called, it is
   * possible that this method will not return a valid image.  
   */
  public BufferedImage getImage() ;
  
  /**
   * Returns the width of the diagram.
   */
  public double getImageWidth()  ;
  
  /**
   * Returns the height of the diagram.
   */
  public double getImageHeight() ;
  
  /**
   * Generates a new image for this diagram for the requested context.
   * 
   * @param req  ImageRequest which defines the context in which the diagram should
   * be generated.
   */
  public void generateImage(ImageRequest req) ;
  
  /**
   * Generates the image and resources necessary for this diagram as
   * described by this object.
   */
  public void generateImage() ;
  
  /**
   * Gets the name of this diagram.
   */
  public String getName() ;
  
  /**
   * Gets the description of the diagram.
   */
  public String getDescription() ;
  
  /**
   * Gets the number of violations found in this diagram.
   */
  public int getNumViolations() ;
  
  /**
   * Gets the number of weighted violations found in this diagram.
   */
  public int getNumWeightedViolations() ;
  
  /**
   * Gets the filename this diagram was saved to the last time saveToFile() was
   * called.
   * 
   * @return the filename of the last call to save to file, or null if save to
   *         file was never called.
   */
  public String getSavedToFilename();
  
  /**
   * Saves this diagram to a temporary file.
   */
  public void saveToTempFile();
  
  /**
   * Saves this diagram to the specified f.
   * 
   * @param f  File to save to.
   */
  public void saveToFile(File f);
  
  /** 
   * Save the diagram to the specified output stream
   * @param o
   */
  public void saveToOutputStream(OutputStream o);
}
