/*
 * Builds a classpath root for a file, always wrapping it as an ArchiveClasspathEntry.
 */
package com.miretra.classpath;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class ClasspathFactory {

  public static ClasspathRoot create(ClassSpace parentSpace, File file, String name) throws ZipException, IOException {
    return new ArchiveClasspathEntry(parentSpace, file, name);
  }

}
