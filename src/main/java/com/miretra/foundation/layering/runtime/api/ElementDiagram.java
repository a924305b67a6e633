/*
 * Holds one diagram entry read from a JDOM element: the name, violation counts and image file name
 * come from attributes, and the image is loaded from disk only when generateImage is first called.
 * The image file is found under the directory passed to the constructor. Loading always happens on
 * the AWT event dispatch thread, and getImage returns null until a load succeeds.
 */
package com.miretra.foundation.layering.runtime.api;

import com.miretra.foundation.hiView.ImageRequest;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.jdom2.Element;

/**
 * A light-weight implementation for IDiagram that delays image loading
 * until it is needed.
 */
public class ElementDiagram implements IDiagram {
  
  final String name;
  final int violations;
  final int weightedViolations;
  final String imageFile;
  final String absolutePath;
  
  private BufferedImage image = null;
  
  /**
   * Integer.parseInt throws NumberFormatException when either count attribute is missing or not an
   * integer, so a bad element fails construction. The directory and image name are only joined
   * into a File at load time.
   */
  public ElementDiagram(Element diagramElement, File imgAbsPath) {
    name = diagramElement.getAttributeValue("name");
    violations =Integer.parseInt(diagramElement.getAttributeValue("num-violations"));
    weightedViolations =Integer.parseInt(diagramElement.getAttributeValue("num-weighted-violations"));
    imageFile = diagramElement.getAttributeValue("image");
    absolutePath = imgAbsPath.getAbsolutePath();
  } 


  /**
   * @see com.miretra.foundation.layering.runtime.api.IDiagram#getImage()
   */
  @Override
  public BufferedImage getImage() {
    return image;
  }
  
  /**
   * @see com.miretra.foundation.layering.runtime.api.IDiagram#getImageHeight()
   */
  @Override
  public double getImageHeight() {
    return 0;
  }

  /**
   * @see com.miretra.foundation.layering.runtime.api.IDiagram#getImageWidth()
   */
  @Override
  public double getImageWidth() {
    return 0;
  }

  /**
   * @see com.miretra.foundation.layering.runtime.api.IDiagram#generateImage(com.miretra.foundation.hiView.ImageRequest)
   */
  @Override
  public void generateImage(ImageRequest request) {
    // the request is ignored; the image is loaded from disk
    generateImage();
  }
  
  @Override
  public void generateImage() {
    // A loaded image is kept, so later calls return at once; a failed load leaves image null, so
    // the next call tries again.
    if (image != null) return;
    
    // Calling invokeAndWait from the dispatch thread itself throws an Error, so that case reads
    // directly. Any other thread blocks until the read has run, so the image is set when this
    // method returns.
    if (EventQueue.isDispatchThread()) {
      try {
        image =ImageIO.read(new File(absolutePath,imageFile));
      } catch (IOException e) {
        System.err.println("Error loading image from disk: "+e.getMessage());
      }
    } else {
      try {
        EventQueue.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            try {
              image =ImageIO.read(new File(absolutePath,imageFile));
            } catch (IOException e) {
              System.err.println("Error loading image from disk: "+e.getMessage());
            }
          }
        });
      } catch (Exception e) {
        // An interrupted wait or a failure inside run is printed, and image stays null.
        e.printStackTrace();
      } 
    }
  }
  
  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public int getNumViolations() {
    return violations;
  }

  @Override
  public int getNumWeightedViolations() {
    return weightedViolations;
  }

  @Override
  public String getSavedToFilename() {
    return null;
  }

  @Override
  public void saveToTempFile() {
  }

  @Override
  public void saveToFile(File f) {
  }

  @Override
  public void saveToOutputStream(OutputStream o) {
  }

}
