package com.miretra.classpath;

import com.miretra.util.io.Location;

import java.io.File;

/**
 * A dummy entry for which we have no filepath.
 * 
 */
public class UnlocatedEntry extends ClasspathRoot {

  public UnlocatedEntry(ClassSpace parentSpace, String name) {
    super(parentSpace, name);
  }

  @Override
  public File getFile() {
    return null;
  }

  @Override
  public Location getSource() {
    // No file exists, so the location is built from the entry name.
    return Location.forName(name);
  }

  /**
   * Returns the entry name, NOT a file path!
   */
  @Override
  public String toString() {
    return name;
  }

  @Override
  public void populate(ClassMap classMap, boolean cascade) {
    //no contents!
  }

  @Override
  public ClasspathResource getEntry(String name) {
    return null;
  }

}
