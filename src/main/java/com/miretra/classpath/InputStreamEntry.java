/*
 * Wraps an already open input stream as a classpath resource that has no file, path or display
 * name.
 */
package com.miretra.classpath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamEntry extends ClasspathResource {

  private final InputStream stream;

  public InputStreamEntry(ClasspathRoot parentSpace, String name, InputStream stream) {
    super(parentSpace, name);
    this.stream = stream;
  }

  @Override
  public InputStream openStream() throws IOException {
    // Hands back the same stream object on every call, so all callers share one read position.
    return stream;
  }

  /**
   * Not implemented for this token
   */
  @Override
  public File getFile() {
    return null;
  }

  @Override
  public String toString() {
    return "";
  }

  @Override
  public String getAbsolutePath() {
    // Not implemented
    return null;
  }

}
